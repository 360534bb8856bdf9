/*
 * Stand-in for the wireless-disk device, which can't be had here. A test-side program that the
 * tests and the start run in-process: it listens on the address the hidisk.device setting names
 * (the app's fixed device address is replaced by it) and keeps the device's state, answering
 * from it. Each part of the device (settings CGI, WebDAV disk, private protocol, firmware) is a
 * class of its own beside this one, joined here.
 */
package com.dm.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInDevice {
	private static StandInDevice running;

	/** The address the device listens on: the hidisk.device setting. */
	public final String address;
	/** The folder that holds the device's disks: each sub-folder is one volume. */
	public final File disk;
	/**
	 * The device's settings as its CGI speaks them: element name (SSID, Power, Version, ...) to
	 * its attributes. Every part reads and changes the device through this one map.
	 */
	public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
	/** The maker's firmware (OTA) and app update servers, under /ota/ and /update/ of this server. */
	public final UpdateCatalogue ota;
	public final UpdateCatalogue update;
	final HttpServer http;
	private final ExecutorService pool;

	/** Starts the device once per JVM and returns it; later calls return the running one. */
	public static synchronized StandInDevice start() throws IOException {
		if (running == null) {
			running = new StandInDevice();
		}
		return running;
	}

	private StandInDevice() throws IOException {
		address = System.getProperty("hidisk.device", "127.0.0.2");
		disk = Files.createTempDirectory("standin-disk").toFile();
		new File(disk, "UsbDisk1").mkdir();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-device");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 32);
		http.setExecutor(pool);
		http.createContext(WebDavHandler.ROOT, new WebDavHandler(this));
		http.start();
		new CgiHandler(this);
		new XunleiHandler(this);
		ota = new UpdateCatalogue(this, "/ota/");
		update = new UpdateCatalogue(this, "/update/");
		new FirmwareHandler(this);
		new PrivateProtocolServer(this);
	}
}
