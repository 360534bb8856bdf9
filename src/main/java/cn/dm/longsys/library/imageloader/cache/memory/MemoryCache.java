/*
 * Key-to-bitmap store with lookup, insertion, removal, key listing and clearing of all entries.
 */
package cn.dm.longsys.library.imageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

public interface MemoryCache {
	Bitmap get(String key);
	boolean put(String key, Bitmap value);
	Bitmap remove(String key);
	
	Collection<String> keys();
	
	void clear();
	
}
