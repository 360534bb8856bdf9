/*
 * Read-only view of a discovered network service: host, port, name, type and property map.
 */
package com.valdavio.raop.zeroconf;

import java.util.Map;

public interface ZCServiceInfo {

	public String getHost();

	public int getPort();

	public String getName();

	public Map<String, String> getProperties();

	public String getType();

}
