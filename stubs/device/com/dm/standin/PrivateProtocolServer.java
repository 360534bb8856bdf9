/*
 * Stand-in for the device's private-protocol server (the control center that the app reaches
 * through the native Msg sockets): JSON requests {"header":{"cmd":..},"data":[..]} over TCP, on
 * the short port 20520 and on the long port it reports in 0x315. Framing, shared with the
 * stubs/jni hidiskjni stand-in: a 4-byte big-endian length, then that many bytes of UTF-8 JSON.
 * Replies are written "key": value with one space, since the app also scans them as text. The
 * private disk's state (its volume, password, question, answer, login state) is the device's
 * settings element "PrivateDisk"; the disks it reports are the volume folders under the device's
 * disk, as the CGI's Storage lists them (same order, ids and file system).
 */
package com.dm.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PrivateProtocolServer {
	static final int SHORT_PORT = 20520;
	static final int LONG_PORT = 20521;

	/** header.code of a reply: 0 done; the others say why a request was refused. */
	static final int OK = 0, WRONG_PASSWORD = 1, NO_PRIVATE_DISK = 2, BAD_REQUEST = 3, UNKNOWN_CMD = 4;

	private final StandInDevice device;
	private final Map<String, String> pdisk;
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	PrivateProtocolServer(StandInDevice device) throws IOException {
		this.device = device;
		pdisk = device.settings.computeIfAbsent("PrivateDisk", k -> new ConcurrentHashMap<>(Map.of(
				"volume", "UsbDisk1", "password", "", "question", "", "answer", "", "login", "false")));
		InetAddress at = InetAddress.getByName(device.address);
		for (int port : new int[] {SHORT_PORT, LONG_PORT}) {
			ServerSocket server = new ServerSocket(port, 32, at);
			daemon(() -> accept(server));
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "standin-private-protocol");
		t.setDaemon(true);
		t.start();
	}

	private void accept(ServerSocket server) {
		while (true) {
			try {
				Socket s = server.accept();
				daemon(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One reply per request, for as long as the client keeps the connection. */
	private void serve(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				byte[] reply = answer(new String(frame, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed
		} catch (IOException e) {
			// the client went away
		}
	}

	String answer(String request) {
		JsonObject header;
		int cmd;
		JsonObject para = new JsonObject();
		try {
			JsonObject req = JsonParser.parseString(request).getAsJsonObject();
			header = req.getAsJsonObject("header");
			cmd = header.get("cmd").getAsInt();
			JsonElement data = req.get("data");
			if (data != null && data.isJsonArray() && data.getAsJsonArray().size() > 0) {
				para = data.getAsJsonArray().get(0).getAsJsonObject();
			}
		} catch (RuntimeException e) {
			return reply(new JsonObject(), 0, BAD_REQUEST, null);
		}
		synchronized (pdisk) {
			switch (cmd) {
			case 0x300:
				return reply(header, cmd, OK, diskInfo());
			case 0x315:
				return reply(header, cmd, OK, controlVersion());
			case 0x30C:
				return reply(header, cmd, login(para), null);
			case 0x30D: {
				if (!onPrivateDisk(para)) {
					return reply(header, cmd, NO_PRIVATE_DISK, null);
				}
				JsonObject state = new JsonObject();
				state.addProperty("islogin", Boolean.parseBoolean(pdisk.get("login")));
				return reply(header, cmd, OK, state);
			}
			case 0x30E:
				if (!onPrivateDisk(para)) {
					return reply(header, cmd, NO_PRIVATE_DISK, null);
				}
				pdisk.put("login", "false");
				return reply(header, cmd, OK, null);
			case 0x311:
				return reply(header, cmd, reset(para), null);
			default:
				return reply(header, cmd, UNKNOWN_CMD, null);
			}
		}
	}

	private int login(JsonObject para) {
		if (!onPrivateDisk(para)) {
			return NO_PRIVATE_DISK;
		}
		if (!pdisk.get("password").equals(text(para, "password"))) {
			return WRONG_PASSWORD;
		}
		pdisk.put("login", "true");
		return OK;
	}

	private int reset(JsonObject para) {
		if (!onPrivateDisk(para)) {
			return NO_PRIVATE_DISK;
		}
		String password = text(para, "newpassword");
		if (password == null || !pdisk.get("password").equals(text(para, "oldpassword"))) {
			return password == null ? BAD_REQUEST : WRONG_PASSWORD;
		}
		pdisk.put("password", password);
		pdisk.put("question", String.valueOf(text(para, "newquestion")));
		pdisk.put("answer", String.valueOf(text(para, "newanswer")));
		return OK;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The volume folders, sorted as the CGI lists them. */
	private String[] volumes() {
		String[] names = device.disk.list((dir, name) -> new File(dir, name).isDirectory());
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	private static String devNode(int index) {
		return "/dev/sd" + (char) ('a' + index) + "1";
	}

	private boolean privateDiskExists() {
		return new File(device.disk, pdisk.get("volume")).isDirectory();
	}

	/** True when the request names the dev_node of the volume that holds the private disk. */
	private boolean onPrivateDisk(JsonObject para) {
		String[] names = volumes();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(pdisk.get("volume"))) {
				return devNode(i).equals(text(para, "dev_node"));
			}
		}
		return false;
	}

	private JsonObject diskInfo() {
		JsonArray disks = new JsonArray();
		String[] names = volumes();
		for (int i = 0; i < names.length; i++) {
			File volume = new File(device.disk, names[i]);
			boolean holdsPrivate = names[i].equals(pdisk.get("volume"));
			JsonObject d = new JsonObject();
			d.addProperty("disk", names[i]);
			d.addProperty("full_path", volume.getPath());
			d.addProperty("dev_node", devNode(i));
			d.addProperty("fstype", fstype(volume));
			d.addProperty("pid", "6387");
			d.addProperty("vid", "058f");
			d.addProperty("total_size", volume.getTotalSpace());
			d.addProperty("free_size", volume.getUsableSpace());
			d.addProperty("hd_type", 0);
			d.addProperty("rw", volume.canWrite() ? 1 : 0);
			d.addProperty("is_format", true);
			d.addProperty("enable", holdsPrivate);
			d.addProperty("is_exist", holdsPrivate);
			disks.add(d);
		}
		JsonObject info = new JsonObject();
		info.add("disk_info", disks);
		return info;
	}

	private static String fstype(File volume) {
		try {
			return Files.getFileStore(volume.toPath()).type();
		} catch (IOException e) {
			return "";
		}
	}

	private JsonObject controlVersion() {
		JsonObject v = new JsonObject();
		v.addProperty("process_ver", "1.0.0");
		v.addProperty("internal_disk_exist", false);
		v.addProperty("private_enable", true);
		v.addProperty("private_exist", privateDiskExists());
		v.addProperty("OTB_enable", false);
		v.addProperty("short_con_port", SHORT_PORT);
		v.addProperty("long_con_port", LONG_PORT);
		return v;
	}

	/** The request's header with cmd and code set, and data holding the one object if any. */
	private String reply(JsonObject header, int cmd, int code, JsonObject data) {
		JsonObject h = header.deepCopy();
		h.addProperty("cmd", cmd);
		h.addProperty("code", code);
		JsonObject r = new JsonObject();
		r.add("header", h);
		if (data != null) {
			JsonArray list = new JsonArray();
			list.add(data);
			r.add("data", list);
		}
		return gson.toJson(r);
	}
}
