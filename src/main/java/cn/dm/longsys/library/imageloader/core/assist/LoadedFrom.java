/*
 * Names where a displayed image came from: network, disk cache, memory cache.
 */
package cn.dm.longsys.library.imageloader.core.assist;

public enum LoadedFrom {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
