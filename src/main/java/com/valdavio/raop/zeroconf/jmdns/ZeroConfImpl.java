/*
 * Wraps jmdns as the ZeroConf service. startService creates the JmDNS instance from the context's
 * "bind" and "hostname" properties, and stopService closes it and clears the field. register,
 * unregister and list each read that field once into a local, so a stop on another thread between
 * the null check and the use cannot leave them holding null. While it is null they do nothing,
 * return null, or return an empty array. jmdns ServiceInfo objects come back wrapped: as
 * Registered, which unregister accepts, or as Found for listed devices.
 */
package com.valdavio.raop.zeroconf.jmdns;

import android.util.Log;

import com.valdavio.raop.core.ServiceContext;
import com.valdavio.raop.zeroconf.ZCService;
import com.valdavio.raop.zeroconf.ZCServiceInfo;
import com.valdavio.raop.zeroconf.ZeroConf;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The mDNS ZeroConf over jmdns, bound to the "bind" address under the "hostname" its context
 * gives. Until it has started (or when jmdns could not start) it lists nothing.
 */
public class ZeroConfImpl implements ZeroConf {

	private static final String TAG = "ZeroConfImpl";
	private ServiceContext context;
	/**
	 * Non-null only between a successful start and the next stop; it stays null if JmDNS.create
	 * threw.
	 */
	private JmDNS jmdns;

	@Override
	public synchronized void startService(ServiceContext pContext) {
		context = pContext;
		String bind = pContext.getProperty("bind");
		try {
			// A null bind is passed to JmDNS.create as a null address. UnknownHostException from
			// getByName is an IOException, so a bad bind address is caught below as well.
			jmdns = JmDNS.create(bind == null ? null : InetAddress.getByName(bind), pContext.getProperty("hostname"));
		} catch (IOException e) {
			Log.e(TAG, "jmdns did not start", e);
		}
	}

	@Override
	public synchronized void stopService(ServiceContext pContext) {
		if (jmdns != null) {
			try {
				jmdns.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
			// Cleared even when close threw, so later calls treat the service as stopped.
			jmdns = null;
		}
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}

	@Override
	public Map<String, Object> reportState() {
		return null;
	}

	@Override
	public ZCService register(String pType, String pName, int pPort, Map<String, String> pProps) {
		JmDNS dns = jmdns;
		if (dns == null) {
			return null;
		}
		// Created with weight and priority 0. The same ServiceInfo must reach unregister, so it is
		// kept inside the handle returned.
		Registered service = new Registered(ServiceInfo.create(pType, pName, pPort, 0, 0, pProps));
		try {
			dns.registerService(service.info);
		} catch (IOException e) {
			Log.e(TAG, "register " + pName, e);
			return null;
		}
		return service;
	}

	@Override
	public void unregister(ZCService pService) {
		JmDNS dns = jmdns;
		// A ZCService not made by register here is ignored.
		if (dns != null && pService instanceof Registered) {
			dns.unregisterService(((Registered) pService).info);
		}
	}

	/** pTtl: how long (ms) to wait for answers. */
	@Override
	public ZCServiceInfo[] list(String pType, int pTtl) {
		JmDNS dns = jmdns;
		if (dns == null) {
			return new ZCServiceInfo[0];
		}
		// Blocks for up to pTtl milliseconds while answers are gathered.
		ServiceInfo[] infos = dns.list(pType, pTtl);
		ZCServiceInfo[] found = new ZCServiceInfo[infos.length];
		for (int i = 0; i < infos.length; i++) {
			found[i] = new Found(infos[i]);
		}
		return found;
	}

	private static class Registered implements ZCService {
		final ServiceInfo info;

		Registered(ServiceInfo pInfo) {
			info = pInfo;
		}
	}

	private static class Found implements ZCServiceInfo {
		private final ServiceInfo info;

		Found(ServiceInfo pInfo) {
			info = pInfo;
		}

		@Override
		public String getHost() {
			// Prefers the first IPv4 address, then the first address of any kind, and gives null
			// when the service has none.
			InetAddress[] v4 = info.getInet4Addresses();
			if (v4.length > 0) {
				return v4[0].getHostAddress();
			}
			String[] all = info.getHostAddresses();
			return all.length > 0 ? all[0] : null;
		}

		@Override
		public int getPort() {
			return info.getPort();
		}

		@Override
		public String getName() {
			return info.getName();
		}

		@Override
		public Map<String, String> getProperties() {
			// Builds a new map on each call from the property names jmdns reports.
			Map<String, String> props = new HashMap<String, String>();
			Enumeration<String> names = info.getPropertyNames();
			while (names.hasMoreElements()) {
				String key = names.nextElement();
				props.put(key, info.getPropertyString(key));
			}
			return props;
		}

		@Override
		public String getType() {
			return info.getType();
		}
	}
}
