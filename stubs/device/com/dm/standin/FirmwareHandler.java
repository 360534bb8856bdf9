/*
 * Stand-in for the device's firmware CGIs. /cgi-bin/SysUpgrade takes a firmware image as a
 * multipart upload (read leniently: the part runs from its header's blank line to the last
 * "\r\n--") and answers with a page whose 10th line, counting the status line, is "nidaye" when
 * the image is taken, "lowpower" when the battery is low (settings Power status 3), or "illegal"
 * when the image is not one for this device. /cgi-bin/sysupdate with data=reboot boots the taken
 * image: the device then reports its version through settings GetOTAInfo (versionCode) and
 * Version (fw2). A firmware image is a header line "FW <customCode> <version>" and its payload.
 */
package com.dm.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class FirmwareHandler {
	private final StandInDevice device;
	private volatile String taken;

	FirmwareHandler(StandInDevice device) {
		this.device = device;
		device.http.createContext("/cgi-bin/SysUpgrade", this::upload);
		device.http.createContext("/cgi-bin/sysupdate", this::update);
	}

	/** A firmware image of the given size for devices of the given customCode. */
	public static byte[] image(String customCode, String version, int size) {
		byte[] header = ("FW " + customCode + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] image = new byte[Math.max(size, header.length)];
		for (int i = 0; i < image.length; i++) {
			image[i] = i < header.length ? header[i] : (byte) (i * 31);
		}
		return image;
	}

	private Map<String, String> setting(String name) {
		return device.settings.computeIfAbsent(name, k -> new HashMap<>());
	}

	private void upload(HttpExchange x) throws IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n") + 4;
		int end = body.lastIndexOf("\r\n--");
		String[] header = (end > start ? body.substring(start, end) : "").split("\n", 2)[0].split(" ");
		String result;
		if ("3".equals(setting("Power").get("status"))) {
			result = "lowpower";
		} else if (header.length == 3 && header[0].equals("FW") && header[1].equals(setting("GetOTAInfo").get("customCode"))) {
			taken = header[2];
			result = "nidaye";
		} else {
			result = "illegal";
		}
		x.getResponseHeaders().set("Content-Type", "text/html");
		// Lines before the page: the status line, the headers (with Date and Content-length) and a blank line.
		int before = 1 + x.getResponseHeaders().size() + 2 + 1;
		StringBuilder page = new StringBuilder();
		for (int line = before + 1; line < 10; line++) {
			page.append("<p>\n");
		}
		page.append(result).append('\n');
		send(x, page.toString());
	}

	private void update(HttpExchange x) throws IOException {
		String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (device.settings) {
			if (form.equals("data=reboot") && taken != null) {
				setting("GetOTAInfo").put("versionCode", taken);
				setting("Version").put("fw2", taken);
				taken = null;
			}
		}
		send(x, "");
	}

	private static void send(HttpExchange x, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}
}
