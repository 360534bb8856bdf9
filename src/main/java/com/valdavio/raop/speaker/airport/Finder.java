package com.valdavio.raop.speaker.airport;

import android.util.Log;

import com.valdavio.raop.core.Service;
import com.valdavio.raop.core.ServiceContext;
import com.valdavio.raop.core.ServiceContextImpl;
import com.valdavio.raop.core.ServicesManager;
import com.valdavio.raop.zeroconf.ZCServiceInfo;
import com.valdavio.raop.zeroconf.ZeroConf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Searches for devices: once a second it lists the devices' service type through the ZeroConf
 * running among the manager's services, starts a SpeakerImpl context ("speaker.airport.<name>",
 * with host, port, ssid, sport, mac and uid) for each new device and stops the context of each
 * device no longer listed.
 */
public class Finder implements Service, Runnable {

	private static final String TAG = "Finder";
	/** The service type the devices announce. */
	public static final String TYPE = "_raop._tcp.local.";
	private static final String PREFIX = "speaker.airport.";
	private static final String[] PROPERTIES = { "ssid", "sport", "mac", "uid" };
	private static final int LIST_WAIT = 1500;
	private static final int PAUSE = 1000;

	private ServiceContext context;
	private volatile boolean running;
	private final Map<String, ServiceContextImpl> speakers = new HashMap<String, ServiceContextImpl>();

	@Override
	public void startService(ServiceContext pContext) {
		context = pContext;
		running = true;
		Thread thread = new Thread(this, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void stopService(ServiceContext pContext) {
		running = false;
	}

	/**
	 * Ends the search and stops the ZeroConf it searched through, which closes its socket.
	 */
	public void destroy() {
		running = false;
		ServiceContextImpl zeroConf = findZeroConf();
		if (zeroConf != null) {
			zeroConf.stop();
		}
	}

	@Override
	public void run() {
		while (running) {
			ServiceContextImpl zeroConf = findZeroConf();
			if (zeroConf != null) {
				try {
					update(((ZeroConf) zeroConf.getService()).list(TYPE, LIST_WAIT));
				} catch (RuntimeException e) {
					Log.e(TAG, "list", e);
				}
			}
			try {
				Thread.sleep(PAUSE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private ServiceContextImpl findZeroConf() {
		Iterator<ServiceContextImpl> services = context.getServicesManager().getServices();
		while (services.hasNext()) {
			ServiceContextImpl service = services.next();
			if (service.getService() instanceof ZeroConf) {
				return service;
			}
		}
		return null;
	}

	private synchronized void update(ZCServiceInfo[] pFound) {
		if (!running) {
			return;
		}
		ServicesManager manager = context.getServicesManager();
		Set<String> listed = new HashSet<String>();
		for (ZCServiceInfo info : pFound) {
			String name = PREFIX + info.getName();
			listed.add(name);
			if (!speakers.containsKey(name)) {
				ServiceContextImpl speaker = new ServiceContextImpl(new SpeakerImpl(), name, context.getPropertyManager(), manager);
				speaker.putProperty("host", info.getHost());
				speaker.putProperty("port", String.valueOf(info.getPort()));
				Map<String, String> props = info.getProperties();
				for (String key : PROPERTIES) {
					speaker.putProperty(key, props.get(key));
				}
				speakers.put(name, speaker);
				manager.addServiceContext(speaker);
				speaker.start();
			}
		}
		for (Iterator<Map.Entry<String, ServiceContextImpl>> it = speakers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ServiceContextImpl> entry = it.next();
			if (!listed.contains(entry.getKey())) {
				it.remove();
				// Stopping reports the removal to the manager.
				entry.getValue().stop();
			}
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
}
