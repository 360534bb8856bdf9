/*
 * Stand-in for the wireless-disk device's settings CGI, /cgi-bin/SysInfo, which can't be had here.
 * The app posts (or gets) data=<xml>: <getSysInfo><Key/>...</getSysInfo> asks for settings, and
 * <setSysInfo><Key a=".."/>...</setSysInfo> changes them. The answers come from the device's
 * settings map (element name to attributes); Storage is computed from the volume folders and,
 * where set, a volume's own "Volume:<name>" settings (fstype, total_byte, free_byte, rw).
 */
package com.dm.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the settings CGI by reading the form data from a POST body or a GET query, then parsing
 * and serving it under a lock on the settings map shared with the other handlers. A get request
 * builds its reply from that map, the aps list and the volume folders. A set request runs refuse
 * over every child before apply changes any of them, so a single refusal leaves the map untouched.
 * The static busy counter is shared by all instances; it is checked after the body is read and
 * before the XML is parsed, and each 503 reply uses up one count.
 */
public final class CgiHandler implements HttpHandler {
	private static final AtomicInteger busy = new AtomicInteger();
	private static final Pattern TAG = Pattern.compile(
			"<(/?)([A-Za-z_][\\w.-]*)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	private final StandInDevice device;
	private final Map<String, Map<String, String>> settings;
	/** The access points around the device; "record" 1 = remembered, "hidden" 1 = not broadcast. */
	private final List<Map<String, String>> aps = new ArrayList<>();

	/** The next replies answer 503 (device busy), as many as given. */
	public static void busy(int replies) {
		busy.set(replies);
	}

	CgiHandler(StandInDevice device) {
		this.device = device;
		this.settings = device.settings;
		String mac = "845dd7a1b2c3";
		put("SSID", "name", "HiDisk-B2C3", "encrypt", "WPA2PSK", "channel", "6", "password", "12345678",
				"mac", mac, "encrypt_len", "", "format", "", "reserved", "");
		put("RemoteAP", "name", "HomeNet", "status", "0", "encrypt", "WPA2PSK", "channel", "1",
				"password", "homenet88", "reserved", "", "mac", "a0b1c2d3e401", "add_network", "0");
		put("WorkMode", "value", "1", "reserved", "");
		put("JoinWired", "enable", "0", "flag", "0", "mode", "DHCP");
		put("Power", "percent", "76", "status", "2");
		put("FTP", "user", "admin", "password", "admin", "port", "21", "path", "/UsbDisk1", "status", "0",
				"anonymous_en", "0", "enable", "OFF");
		put("SAMBA", "user", "admin", "password", "admin", "port", "445", "path", "/UsbDisk1", "status", "1",
				"anonymous_en", "1", "enable", "ON");
		put("DMS", "name", "HiDisk Media", "path", "/UsbDisk1", "status", "1", "enable", "ON");
		put("DDNS", "name", "dyndns", "domain", "", "user", "", "password", "", "status", "0", "enable", "OFF");
		put("WebDAV", "user", "admin", "password", "admin", "port", "80", "path", "/webdav", "status", "1",
				"enable", "ON");
		put("Version", "fw1", "1.0.12", "fw2", "2.1.30");
		put("Client", "enable", "ON");
		put("G3", "enable", "OFF", "status", "0", "dialnumber", "*99#", "apnmode", "auto", "apn", "",
				"username", "", "password", "", "operator", "");
		put("GetDMClient", "disabled", "0");
		put("AddNetwork", "enable", "ON");
		put("GetOTAInfo", "customCode", "hidisk", "versionCode", "2.1.30", "mac", mac, "versionflag", "1",
				"time", "90");
		put("Repair", "repair_state", "normal");
		aps.add(attrs("name", "HomeNet", "encrypt", "WPA2PSK", "channel", "1", "tkip_aes", "aes", "rssi", "-48",
				"mac", "a0b1c2d3e401", "record", "1", "password", "homenet88"));
		aps.add(attrs("name", "Cafe-Free", "encrypt", "NONE", "channel", "11", "tkip_aes", "", "rssi", "-71",
				"mac", "a0b1c2d3e402", "record", "0", "password", ""));
		aps.add(attrs("name", "Office-1X", "encrypt", "WPA2-1X", "channel", "36", "tkip_aes", "aes", "rssi", "-80",
				"mac", "a0b1c2d3e403", "record", "0", "password", ""));
		aps.add(attrs("name", "Lab-Hidden", "encrypt", "WPA2PSK", "channel", "3", "tkip_aes", "aes", "rssi", "-60",
				"mac", "a0b1c2d3e404", "record", "0", "password", "", "hidden", "1"));
		device.http.createContext("/cgi-bin/SysInfo", this);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String form = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		if (busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		String answer;
		synchronized (settings) {
			Node request = parse(formValue(form, "data"));
			if (request != null && request.name.equals("getSysInfo")) {
				answer = get(request);
			} else if (request != null && request.name.equals("setSysInfo")) {
				answer = set(request);
			} else {
				answer = "<Return status=\"false\">not a getSysInfo or setSysInfo request</Return>";
			}
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String get(Node request) {
		StringBuilder out = new StringBuilder("<getSysInfo>");
		for (Node key : request.children) {
			switch (key.name) {
			case "APList":
				// the hidden-AP query names the networks to look for in Add_Network children
				List<String> wanted = new ArrayList<>();
				for (Node add : key.children) {
					wanted.add(add.attrs.getOrDefault("name", ""));
				}
				out.append("<APList>");
				for (Map<String, String> ap : aps) {
					if (!"1".equals(ap.get("hidden")) || wanted.contains(ap.get("name"))) {
						Map<String, String> shown = new LinkedHashMap<>(ap);
						shown.remove("hidden");
						element(out, "AP", shown, true);
					}
				}
				out.append("</APList>");
				break;
			case "Storage":
				storage(out);
				break;
			case "JoinWired":
				Map<String, String> wired = settings.get("JoinWired");
				String mode = wired.get("mode");
				element(out, "JoinWired", attrs("enable", wired.get("enable"), "flag", wired.get("flag")), false);
				if (mode.equals("PPPOE")) {
					element(out, mode, pick(wired, "user", "password"), true);
				} else if (mode.equals("StaticIP")) {
					element(out, mode, pick(wired, "ip", "mask", "gateway", "dns1", "dns2"), true);
				} else {
					element(out, mode, attrs(), true);
				}
				out.append("</JoinWired>");
				break;
			case "DDNS":
				out.append("<DDNS>");
				element(out, "DDNS_ISP", settings.get("DDNS"), true);
				out.append("</DDNS>");
				break;
			default:
				if (settings.containsKey(key.name)) {
					element(out, key.name, settings.get(key.name), true);
				}
			}
		}
		return out.append("<Return status=\"true\" delay=\"0\"></Return></getSysInfo>").toString();
	}

	private void storage(StringBuilder out) {
		out.append("<Storage>");
		File[] volumes = device.disk.listFiles(File::isDirectory);
		Arrays.sort(volumes);
		for (File volume : volumes) {
			try {
				FileStore store = Files.getFileStore(volume.toPath());
				// what the disk itself is (its file system, size, free space, write lock), where set
				Map<String, String> disk = settings.getOrDefault("Volume:" + volume.getName(), Map.of());
				long total = Long.parseLong(disk.getOrDefault("total_byte", String.valueOf(store.getTotalSpace())));
				long free = Long.parseLong(disk.getOrDefault("free_byte", String.valueOf(store.getUsableSpace())));
				element(out, "Section", attrs("total", size(total), "used", size(total - free), "free", size(free),
						"rw", disk.getOrDefault("rw", volume.canWrite() ? "rw" : "ro"), "pid", "6387", "vid", "058f",
						"volume", volume.getName(), "fstype", disk.getOrDefault("fstype", store.type()),
						"total_byte", String.valueOf(total)), true);
			} catch (IOException e) {
				// a volume that went away while listing is left out
			}
		}
		element(out, "Repair", settings.get("Repair"), true);
		out.append("</Storage>");
	}

	/** The device's size text: "3.2GB", "700.0MB", "512K" or bytes. */
	static String size(long bytes) {
		if (bytes >= 1L << 30) {
			return String.format(Locale.US, "%.1fGB", bytes / (double) (1L << 30));
		} else if (bytes >= 1L << 20) {
			return String.format(Locale.US, "%.1fMB", bytes / (double) (1L << 20));
		} else if (bytes >= 1024) {
			return bytes / 1024 + "K";
		}
		return String.valueOf(bytes);
	}

	/** Checks every setting first: one the device refuses leaves all unchanged. */
	private String set(Node request) {
		for (Node change : request.children) {
			String refused = refuse(change);
			if (refused != null) {
				return "<Return status=\"false\" delay=\"0\">" + escape(refused) + "</Return>";
			}
		}
		for (Node change : request.children) {
			apply(change);
		}
		return "<Return status=\"true\" delay=\"0\"></Return>";
	}

	/** Why the device refuses this setting, or null when it takes it. */
	private String refuse(Node change) {
		Map<String, String> a = change.attrs;
		switch (change.name) {
		case "SSID":
			String password = a.getOrDefault("password", "").isEmpty() ? settings.get("SSID").get("password") : a.get("password");
			String encrypt = a.getOrDefault("encrypt", "").isEmpty() ? settings.get("SSID").get("encrypt") : a.get("encrypt");
			if (a.getOrDefault("name", "").isEmpty()) {
				return "SSID name is empty";
			}
			return !encrypt.equals("NONE") && (password.length() < 8 || password.length() > 63)
					? "password must have 8 to 63 characters" : null;
		case "WorkMode":
			return a.getOrDefault("value", "").matches("[012]") ? null : "work mode must be 0, 1 or 2";
		case "JoinWireless":
			Node ap = change.child("AP");
			if (ap == null || ap.attrs.getOrDefault("name", "").isEmpty()) {
				return "no network named";
			}
			Map<String, String> known = ap(ap.attrs.get("name"));
			String security = !ap.attrs.getOrDefault("encrypt", "").isEmpty() ? ap.attrs.get("encrypt")
					: known != null ? known.get("encrypt") : "NONE";
			if (security.equals("WPA2-1X")) {
				return "WPA2-1X networks are not supported";
			}
			boolean remembered = known != null && "1".equals(known.get("record"));
			return !security.equals("NONE") && !remembered && ap.attrs.getOrDefault("password", "").isEmpty()
					? "password required" : null;
		case "JoinWired":
			Node mode = change.child("PPPOE") != null ? change.child("PPPOE")
					: change.child("StaticIP") != null ? change.child("StaticIP") : change.child("DHCP");
			if (mode == null) {
				return "no wired mode";
			} else if (mode.name.equals("PPPOE") && mode.attrs.getOrDefault("user", "").isEmpty()) {
				return "PPPOE needs a user";
			}
			return mode.name.equals("StaticIP") && (mode.attrs.getOrDefault("ip", "").isEmpty()
					|| mode.attrs.getOrDefault("mask", "").isEmpty()) ? "static IP needs ip and mask" : null;
		case "ForgetWifiInfo":
			String mac = a.getOrDefault("mac", "");
			Map<String, String> forgotten = apByMac(mac);
			return !mac.isEmpty() && (forgotten != null && "1".equals(forgotten.get("record"))
					|| mac.equals(settings.get("RemoteAP").get("mac"))) ? null : "no remembered network with this mac";
		case "SetDMClient":
		case "DisabledClient":
			return a.getOrDefault("disabled", "").matches("[01]") ? null : "disabled must be 0 or 1";
		case "Client":
			return a.getOrDefault("enable", "").matches("ON|OFF") ? null : "enable must be ON or OFF";
		case "Time":
			return a.getOrDefault("value", "").isEmpty() ? "no time" : null;
		case "DDNS":
			return change.child("DDNS_ISP") == null ? "no DDNS_ISP" : null;
		case "FTP": case "SAMBA": case "DMS": case "WebDAV": case "G3": case "SyncSystem": case "Upgrade": case "Halt":
			return null;
		default:
			return "unknown setting " + change.name;
		}
	}

	private void apply(Node change) {
		Map<String, String> a = change.attrs;
		switch (change.name) {
		case "JoinWireless":
			Map<String, String> joined = change.child("AP").attrs;
			Map<String, String> ap = ap(joined.get("name"));
			if (ap != null) {
				merge(ap, joined, "password");
				ap.put("record", "1");
			}
			Map<String, String> remote = settings.get("RemoteAP");
			remote.putAll(attrs("name", joined.get("name"), "status", "0", "reserved", "",
					"add_network", joined.getOrDefault("add_network", "0")));
			remote.putAll(ap != null ? pick(ap, "encrypt", "channel", "mac", "password")
					: pick(joined, "encrypt", "channel", "mac", "password"));
			break;
		case "ForgetWifiInfo":
			Map<String, String> forgotten = apByMac(a.get("mac"));
			if (forgotten != null) {
				forgotten.putAll(attrs("record", "0", "password", ""));
			}
			if (a.get("mac").equals(settings.get("RemoteAP").get("mac"))) {
				settings.get("RemoteAP").putAll(attrs("name", "", "status", "1", "mac", "", "password", ""));
			}
			break;
		case "SetDMClient":
			settings.get("GetDMClient").put("disabled", a.get("disabled"));
			if (a.get("disabled").equals("1")) {
				settings.get("RemoteAP").put("status", "1");
			}
			break;
		case "JoinWired":
			Node mode = change.child("PPPOE") != null ? change.child("PPPOE")
					: change.child("StaticIP") != null ? change.child("StaticIP") : change.child("DHCP");
			Map<String, String> wired = settings.get("JoinWired");
			merge(wired, a, "enable", "flag");
			wired.put("mode", mode.name);
			wired.putAll(mode.attrs);
			break;
		case "DDNS":
			merge(settings.get("DDNS"), change.child("DDNS_ISP").attrs, "name", "domain", "user", "password");
			break;
		default:
			// a setting names the attributes it changes; an empty one leaves the value as it was
			Map<String, String> values = settings.computeIfAbsent(change.name, k -> new ConcurrentHashMap<>());
			merge(values, a, a.keySet().toArray(new String[0]));
			if (values.containsKey("status") && a.containsKey("enable") && !a.get("enable").isEmpty()) {
				values.put("status", a.get("enable").equals("ON") ? "1" : "0");
			}
		}
	}

	private Map<String, String> ap(String name) {
		return aps.stream().filter(ap -> ap.get("name").equals(name)).findFirst().orElse(null);
	}

	private Map<String, String> apByMac(String mac) {
		return aps.stream().filter(ap -> ap.get("mac").equals(mac)).findFirst().orElse(null);
	}

	private void put(String name, String... keyValues) {
		settings.putIfAbsent(name, attrs(keyValues));
	}

	private static Map<String, String> attrs(String... keyValues) {
		Map<String, String> map = new ConcurrentHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String key : keys) {
			map.put(key, from.getOrDefault(key, ""));
		}
		return map;
	}

	private static void merge(Map<String, String> into, Map<String, String> from, String... keys) {
		for (String key : keys) {
			if (!from.getOrDefault(key, "").isEmpty()) {
				into.put(key, from.get(key));
			}
		}
	}

	private static void element(StringBuilder out, String name, Map<String, String> attrs, boolean empty) {
		out.append('<').append(name);
		attrs.forEach((k, v) -> out.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
		out.append(empty ? "/>" : ">");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String formValue(String form, String key) {
		for (String pair : form == null ? new String[0] : form.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/**
	 * Reads the request leniently, as the device does: tags and attributes in order, an end tag
	 * closes its element wherever it stands ("</APList/>" too), stray end tags are skipped and
	 * unclosed elements end with the text. Returns the first element, or null when there is none.
	 */
	static Node parse(String xml) {
		Node top = new Node("", new LinkedHashMap<>());
		Deque<Node> open = new ArrayDeque<>();
		open.push(top);
		Matcher tag = TAG.matcher(xml);
		while (tag.find()) {
			String name = tag.group(2);
			if (tag.group(1).isEmpty()) {
				Map<String, String> attrs = new LinkedHashMap<>();
				Matcher attr = ATTR.matcher(tag.group(3));
				while (attr.find()) {
					String value = attr.group(2) != null ? attr.group(2) : attr.group(3);
					attrs.put(attr.group(1), value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
							.replace("&apos;", "'").replace("&amp;", "&"));
				}
				Node node = new Node(name, attrs);
				open.peek().children.add(node);
				if (tag.group(4).isEmpty()) {
					open.push(node);
				}
			} else if (open.stream().anyMatch(node -> node.name.equals(name))) {
				while (!open.pop().name.equals(name)) {
					// closes what the end tag encloses
				}
			}
		}
		return top.children.isEmpty() ? null : top.children.get(0);
	}

	static final class Node {
		final String name;
		final Map<String, String> attrs;
		final List<Node> children = new ArrayList<>();

		Node(String name, Map<String, String> attrs) {
			this.name = name;
			this.attrs = attrs;
		}

		Node child(String name) {
			return children.stream().filter(c -> c.name.equals(name)).findFirst().orElse(null);
		}
	}
}
