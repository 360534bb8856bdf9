/*
 * Stand-in for the maker's update servers, which can't be had: the firmware (OTA) server and the
 * app update server speak the same GetXml query (customCode, versionCode, mac, language, time,
 * versionflag) and JSON reply {status, version, fwurl, updatecontent}. One instance per server,
 * on the stand-in device's HTTP server under its own path. It answers from the catalogue it holds:
 * success_fwUpgrade with the published version when it is newer than versionCode, error_version
 * when it is not, error_project when nothing is published for the customCode. It serves the
 * published files itself (with their length) under <path>files/. Taken down, it answers 503.
 */
package com.dm.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateCatalogue {
	private record Entry(String version, String notes, String url) {
	}

	private final String base;
	private final Map<String, Entry> published = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** While true the server is down: every request gets 503. */
	public volatile boolean down;

	UpdateCatalogue(StandInDevice device, String path) {
		base = "http://" + device.address + path;
		device.http.createContext(path + "GetXml", this::query);
		device.http.createContext(path + "files/", this::file);
	}

	/** Publishes a version for a customCode (replacing the one before) and serves its file; returns the file's URL. */
	public String publish(String customCode, String version, String notes, String fileName, byte[] file) {
		String url = base + "files/" + fileName;
		files.put(fileName, file);
		published.put(customCode, new Entry(version, notes, url));
		return url;
	}

	private void query(HttpExchange x) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Entry e = published.get(q.getOrDefault("customCode", ""));
		String status = e == null ? "error_project"
				: newer(e.version, q.getOrDefault("versionCode", "")) ? "success_fwUpgrade" : "error_version";
		boolean found = status.startsWith("success");
		String json = "{\"status\":" + quote(status) + ",\"version\":" + quote(found ? e.version : "")
				+ ",\"fwurl\":" + quote(found ? e.url : "") + ",\"updatecontent\":" + quote(found ? e.notes : "") + "}";
		reply(x, json.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
		byte[] body = files.get(name);
		if (body == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		reply(x, body);
	}

	private void reply(HttpExchange x, byte[] body) throws IOException {
		x.getRequestBody().readAllBytes();
		if (down) {
			x.sendResponseHeaders(503, -1);
			x.close();
			return;
		}
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** Dotted versions compared part by part, numerically where both parts are numbers. */
	static boolean newer(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0", sb = i < pb.length ? pb[i] : "0";
			int c = sa.matches("\\d+") && sb.matches("\\d+") ? Long.compare(Long.parseLong(sa), Long.parseLong(sb)) : sa.compareTo(sb);
			if (c != 0) {
				return c > 0;
			}
		}
		return false;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
