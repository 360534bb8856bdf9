package com.valdavio.raop.core;

/**
 * What a running service sees of its surroundings: its own properties ("name" is the context's
 * name), the manager that lists the services running beside it, and the property store new
 * contexts are made with.
 */
public interface ServiceContext {

	public String getProperty(String pKey);

	public ServicesManager getServicesManager();

	public PropertyManager getPropertyManager();
}
