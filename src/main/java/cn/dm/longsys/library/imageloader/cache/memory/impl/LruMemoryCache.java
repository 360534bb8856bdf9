package cn.dm.longsys.library.imageloader.cache.memory.impl;

import cn.dm.longsys.library.imageloader.cache.memory.MemoryCache;

/** Holds bitmaps up to maxSize bytes in all, dropping the least recently used first. */
public class LruMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache
		implements MemoryCache {

	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}
}
