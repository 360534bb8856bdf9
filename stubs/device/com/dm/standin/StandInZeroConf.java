/*
 * Stand-in for the mDNS network that the app's jmdns ZeroConf searches: no run or test may send
 * multicast here, so they name this class in the hidisk.zeroconf setting. It answers list() with
 * the stand-in device's service (its address, port 80, and the properties ssid, sport, mac, uid
 * read from the device's SSID settings each time) and with the services announced on it. Tests
 * make the device go away (and come back) with setDeviceAway.
 */
package com.dm.standin;

import com.valdavio.raop.core.ServiceContext;
import com.valdavio.raop.zeroconf.ZCService;
import com.valdavio.raop.zeroconf.ZCServiceInfo;
import com.valdavio.raop.zeroconf.ZeroConf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInZeroConf implements ZeroConf {
	/** The service type the stand-in device announces. */
	public static final String TYPE = "_raop._tcp.local.";
	/** The device's private protocol port, announced as sport. */
	static final String SHORT_PORT = "20520";

	/** Services announced on this network besides the device's, by name: one network for all instances. */
	private static final Map<String, Announced> network = new ConcurrentHashMap<>();
	private static volatile boolean deviceAway;
	private ServiceContext context;

	/** The stand-in device leaves the network (true) or joins it again (false). */
	public static void setDeviceAway(boolean away) {
		deviceAway = away;
	}

	/** Another device on the network at host, port 80, until it is unregistered. */
	public static ZCService announce(String name, String host, Map<String, String> props) {
		Announced service = new Announced(TYPE, name, host, 80, props);
		network.put(name, service);
		return service;
	}

	@Override
	public void startService(ServiceContext pContext) {
		context = pContext;
	}

	@Override
	public void stopService(ServiceContext pContext) {
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}

	@Override
	public Map<String, Object> reportState() {
		return null;
	}

	/** Announces a service of this host: the address its context is bound to. */
	@Override
	public ZCService register(String pType, String pName, int pPort, Map<String, String> pProps) {
		Announced service = new Announced(pType, pName, context.getProperty("bind"), pPort, pProps);
		network.put(pName, service);
		return service;
	}

	@Override
	public void unregister(ZCService pService) {
		network.values().remove(pService);
	}

	@Override
	public ZCServiceInfo[] list(String pType, int pTtl) {
		List<ZCServiceInfo> found = new ArrayList<>();
		if (!deviceAway && TYPE.equals(pType)) {
			found.add(device());
		}
		for (Announced service : network.values()) {
			if (service.type.equals(pType)) {
				found.add(service);
			}
		}
		return found.toArray(new ZCServiceInfo[0]);
	}

	/** The device's own service, from its settings (the SSID element's name and mac). */
	private static Announced device() {
		StandInDevice device;
		try {
			device = StandInDevice.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, String> ssid = device.settings.computeIfAbsent("SSID", k -> new ConcurrentHashMap<>());
		ssid.putIfAbsent("name", "HiDisk-5A3C");
		ssid.putIfAbsent("mac", "845dd7005a3c");
		Map<String, String> props = new HashMap<>();
		props.put("ssid", ssid.get("name"));
		props.put("sport", SHORT_PORT);
		props.put("mac", ssid.get("mac"));
		props.put("uid", ssid.get("mac"));
		return new Announced(TYPE, ssid.get("name"), device.address, 80, props);
	}

	private static final class Announced implements ZCService, ZCServiceInfo {
		final String type;
		final String name;
		final String host;
		final int port;
		final Map<String, String> props;

		Announced(String type, String name, String host, int port, Map<String, String> props) {
			this.type = type;
			this.name = name;
			this.host = host;
			this.port = port;
			this.props = new HashMap<>(props);
		}

		@Override
		public String getHost() {
			return host;
		}

		@Override
		public int getPort() {
			return port;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Map<String, String> getProperties() {
			return props;
		}

		@Override
		public String getType() {
			return type;
		}
	}
}
