/*
 * Stand-in for the device's download service status CGI, /cgi-bin/getsysinfo, which can't be had
 * here. It answers a JSON object from the device's state: the service's own values under the
 * settings' "getsysinfo" element, the Internet from the bridge (RemoteAP status 0 = joined), the
 * disk from the volume folders, the box name from the device's own network name.
 */
package com.dm.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class XunleiHandler implements HttpHandler {
	private final StandInDevice device;

	XunleiHandler(StandInDevice device) {
		this.device = device;
		Map<String, String> service = new ConcurrentHashMap<>();
		service.put("is_license_ok", "1");
		service.put("is_bind_ok", "0");
		service.put("bind_active_key", "K7Q2XA");
		service.put("version", "1.3.8");
		service.put("user_name", "");
		service.put("is_ever_binded", "0");
		device.settings.putIfAbsent("getsysinfo", service);
		device.http.createContext("/cgi-bin/getsysinfo", this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<>();
		synchronized (device.settings) {
			Map<String, String> service = device.settings.get("getsysinfo");
			File[] volumes = device.disk.listFiles(File::isDirectory);
			answer.put("result", 0);
			answer.put("is_net_ok", "0".equals(device.settings.get("RemoteAP").get("status")) ? 1 : 0);
			answer.put("is_license_ok", Integer.parseInt(service.get("is_license_ok")));
			answer.put("is_bind_ok", Integer.parseInt(service.get("is_bind_ok")));
			answer.put("bind_active_key", service.get("bind_active_key"));
			answer.put("is_disk_ok", volumes != null && volumes.length > 0 ? 1 : 0);
			answer.put("version", service.get("version"));
			answer.put("user_name", service.get("user_name"));
			answer.put("is_ever_binded", Integer.parseInt(service.get("is_ever_binded")));
			answer.put("box_name", device.settings.get("SSID").get("name"));
		}
		byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
