package com.valdavio.raop.core;

import java.util.Map;

/**
 * A part run by a ServiceContextImpl: started with its context, whose properties configure it,
 * and stopped with the same context.
 */
public interface Service {

	public void startService(ServiceContext pContext);

	public void stopService(ServiceContext pContext);

	public ServiceContext getContext();

	public Map<String, Object> reportState();
}
