/*
 * Supplies weak references from createReference, so a bitmap reachable only through them may be
 * reclaimed by the garbage collector.
 */
package cn.dm.longsys.library.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import cn.dm.longsys.library.imageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakMemoryCache extends BaseMemoryCache{

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}

}
