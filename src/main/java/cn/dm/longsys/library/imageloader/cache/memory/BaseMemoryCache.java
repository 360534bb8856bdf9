package cn.dm.longsys.library.imageloader.cache.memory;

/** A memory cache that keeps each bitmap through the Reference a subclass makes for it. */
public abstract class BaseMemoryCache extends com.nostra13.universalimageloader.cache.memory.BaseMemoryCache
		implements MemoryCache {
}
