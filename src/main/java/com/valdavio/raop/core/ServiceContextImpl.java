package com.valdavio.raop.core;

/**
 * Runs one Service under a name, with the properties put here before start(). stop() stops the
 * service and reports the removal to the ServicesManager.
 */
public class ServiceContextImpl implements ServiceContext {

	private final Service service;
	private final String name;
	private final PropertyManager pm;
	private final ServicesManager manager;
	private boolean started;

	public ServiceContextImpl(Service pService, String pName, PropertyManager pPm, ServicesManager pManager) {
		service = pService;
		name = pName;
		pm = pPm;
		manager = pManager;
	}

	public void putProperty(String pKey, String pValue) {
		pm.put(name, pKey, pValue);
	}

	@Override
	public String getProperty(String pKey) {
		if ("name".equals(pKey)) {
			return name;
		}
		return pm.get(name, pKey);
	}

	public synchronized void start() {
		if (!started) {
			started = true;
			service.startService(this);
		}
	}

	public synchronized void stop() {
		if (started) {
			started = false;
			service.stopService(this);
			manager.removeServiceContext(this);
		}
	}

	public Service getService() {
		return service;
	}

	@Override
	public ServicesManager getServicesManager() {
		return manager;
	}

	@Override
	public PropertyManager getPropertyManager() {
		return pm;
	}
}
