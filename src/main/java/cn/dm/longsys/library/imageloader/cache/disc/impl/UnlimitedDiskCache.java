/*
 * Unbounded disk cache that the engine can use directly and that also serves as the fork's
 * DiskCache; save turns the fork's copy listener into the library's.
 */
package cn.dm.longsys.library.imageloader.cache.disc.impl;

import cn.dm.longsys.library.imageloader.cache.disc.DiskCache;
import cn.dm.longsys.library.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A disk cache with no limit on its size. */
public class UnlimitedDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache
		implements DiskCache {

	public UnlimitedDiskCache(File cacheDir) {
		super(cacheDir);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		// A null listener stays null; otherwise the library listener calls onBytesCopied on the
		// fork listener with the same counts.
		com.nostra13.universalimageloader.utils.IoUtils.CopyListener copyListener =
				listener == null ? null : listener::onBytesCopied;
		// The local is declared with the library type so that this picks the inherited overload;
		// passing listener itself would call this method again without end.
		return save(imageUri, imageStream, copyListener);
	}
}
