package com.valdavio.raop.core;

import java.util.Iterator;

/**
 * Keeps the running service contexts; a context that stops reports its removal here.
 */
public interface ServicesManager {

	public void addServiceContext(ServiceContextImpl pContext);

	public void removeServiceContext(ServiceContextImpl pContext);

	public Iterator<ServiceContextImpl> getServices();
}
