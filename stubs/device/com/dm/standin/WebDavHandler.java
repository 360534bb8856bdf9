/*
 * Stand-in for the device's WebDAV server: /webdav/<volume>/... over the device's disk folder
 * (each sub-folder one volume). PROPFIND Depth 0/1, GET, HEAD, PUT (Time_Value header: the
 * file's mtime in seconds), DELETE, MKCOL, MOVE, LOCK/UNLOCK; locks are kept per path. The
 * device's own status 511 is answered for paths under the settings element "WebDav" attribute
 * "Busy" (a /webdav/ folder path ending in "/" that the device is busy with), while it is set.
 */
package com.dm.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class WebDavHandler implements HttpHandler {
	static final String ROOT = "/webdav/";

	private final StandInDevice device;
	/** path (as in a request, no trailing slash) -> lock token */
	private final Map<String, String> locks = new ConcurrentHashMap<>();

	WebDavHandler(StandInDevice device) {
		this.device = device;
		device.settings.putIfAbsent("WebDav", new ConcurrentHashMap<>());
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try (x) {
			serve(x);
		}
	}

	private void serve(HttpExchange x) throws IOException {
		String path = path(x.getRequestURI());
		String busy = device.settings.get("WebDav").get("Busy");
		if (busy != null && (path + "/").startsWith(busy)) {
			reply(x, 511);
			return;
		}
		File f = file(path);
		switch (x.getRequestMethod()) {
		case "PROPFIND":
			if (!f.exists()) {
				reply(x, 404);
				return;
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<D:multistatus xmlns:D=\"DAV:\">\n");
			entry(xml, path, f);
			File[] children = f.listFiles();
			// A PROPFIND without a Depth header lists the children here as Depth 1 would, whereas
			// WebDAV treats a missing Depth as infinity.
			if (!"0".equals(x.getRequestHeaders().getFirst("Depth")) && children != null) {
				Arrays.sort(children);
				for (File c : children) {
					entry(xml, path + "/" + c.getName(), c);
				}
			}
			send(x, 207, xml.append("</D:multistatus>\n").toString());
			return;
		case "GET":
		case "HEAD":
			if (!f.isFile()) {
				// a folder is there (exists() asks with HEAD), with no body
				reply(x, f.isDirectory() ? 200 : 404);
				return;
			}
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			x.getResponseHeaders().set("Last-Modified", date(f.lastModified()));
			if (x.getRequestMethod().equals("HEAD")) {
				x.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
				x.sendResponseHeaders(200, -1);
			} else {
				x.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
				Files.copy(f.toPath(), x.getResponseBody());
			}
			return;
		case "PUT": {
			// PUT, DELETE and MOVE go ahead whatever locks are held in this stub, unlike WebDAV,
			// where a write lock makes them fail with 423 unless the request carries its token.
			if (f.isDirectory() || !f.getParentFile().isDirectory()) {
				reply(x, f.isDirectory() ? 405 : 409);
				return;
			}
			boolean existed = f.exists();
			Files.copy(x.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			String seconds = x.getRequestHeaders().getFirst("Time_Value");
			if (seconds != null) {
				f.setLastModified(Long.parseLong(seconds.trim()) * 1000);
			}
			reply(x, existed ? 204 : 201);
			return;
		}
		case "DELETE":
			if (!f.exists()) {
				reply(x, 404);
				return;
			}
			remove(f);
			locks.remove(path);
			reply(x, 204);
			return;
		case "MKCOL":
			reply(x, f.exists() ? 405 : f.getParentFile().isDirectory() && f.mkdir() ? 201 : 409);
			return;
		case "MOVE": {
			File to = file(path(destination(x)));
			boolean existed = to.exists();
			if (!f.exists()) {
				reply(x, 404);
			} else if (existed && "F".equals(x.getRequestHeaders().getFirst("Overwrite"))) {
				reply(x, 412);
			} else if (!to.getParentFile().isDirectory()) {
				reply(x, 409);
			} else {
				if (existed) {
					remove(to);
				}
				Files.move(f.toPath(), to.toPath());
				locks.remove(path);
				reply(x, existed ? 204 : 201);
			}
			return;
		}
		case "LOCK": {
			String token = "opaquelocktoken:" + UUID.randomUUID();
			if (locks.putIfAbsent(path, token) != null) {
				reply(x, 423);
				return;
			}
			x.getResponseHeaders().set("Lock-Token", "<" + token + ">");
			send(x, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery>"
					+ "<D:activelock><D:locktype><D:write/></D:locktype><D:lockscope><D:exclusive/></D:lockscope>"
					+ "<D:depth>0</D:depth><D:timeout>Infinite</D:timeout><D:locktoken><D:href>" + token
					+ "</D:href></D:locktoken></D:activelock></D:lockdiscovery></D:prop>\n");
			return;
		}
		case "UNLOCK": {
			String token = String.valueOf(x.getRequestHeaders().getFirst("Lock-Token")).replaceAll("[<>\\s]", "");
			reply(x, locks.remove(path, token) ? 204 : 409);
			return;
		}
		default:
			reply(x, 405);
		}
	}

	/** The file a request path names: /webdav is the disk folder, /webdav/UsbDisk1 a volume. */
	private File file(String path) {
		return path.length() <= ROOT.length() ? device.disk : new File(device.disk, path.substring(ROOT.length()));
	}

	private static void entry(StringBuilder xml, String path, File f) throws IOException {
		String href;
		try {
			href = new URI(null, null, path + (f.isDirectory() ? "/" : ""), null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		xml.append("<D:response><D:href>").append(href.replace("&", "&amp;")).append("</D:href><D:propstat><D:prop>")
				.append("<D:getlastmodified>").append(date(f.lastModified())).append("</D:getlastmodified>")
				.append("<D:getcontentlength>").append(f.isDirectory() ? 0 : f.length()).append("</D:getcontentlength>")
				.append(f.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/>")
				.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
	}

	private static String date(long millis) {
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return rfc1123.format(new Date(millis));
	}

	private static URI destination(HttpExchange x) throws IOException {
		try {
			return new URI(x.getRequestHeaders().getFirst("Destination"));
		} catch (URISyntaxException | NullPointerException e) {
			throw new IOException("MOVE without a Destination", e);
		}
	}

	private static void remove(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				remove(c);
			}
		}
		f.delete();
	}

	private static void reply(HttpExchange x, int status) throws IOException {
		x.getRequestBody().readAllBytes();
		x.sendResponseHeaders(status, -1);
	}

	private static void send(HttpExchange x, int status, String xml) throws IOException {
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
	}

	/** The decoded path of a request, without a trailing slash. */
	private static String path(URI uri) {
		String p = uri.getPath();
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}
}
