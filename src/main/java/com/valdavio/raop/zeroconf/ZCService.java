/*
 * Marker type with no members, used as the handle that register returns and unregister accepts.
 */
package com.valdavio.raop.zeroconf;

public interface ZCService {
	
}
