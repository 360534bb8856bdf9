/*
 * Service for advertising a typed, named service on a port with properties, withdrawing it, and
 * listing services of a type.
 */
package com.valdavio.raop.zeroconf;

import com.valdavio.raop.core.Service;

import java.util.Map;

public interface ZeroConf extends Service {

	public ZCService register(String pType, String pName, int pPort, Map<String, String> pProps);

	public void unregister(ZCService pService);

	public ZCServiceInfo[] list(String pType, int pTtl);

}
