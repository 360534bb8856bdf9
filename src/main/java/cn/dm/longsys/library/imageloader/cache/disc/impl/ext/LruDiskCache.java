/*
 * LRU disk cache that the engine can use directly and that also serves as the fork's DiskCache;
 * the constructor and save turn fork naming and listener objects into the library's.
 */
package cn.dm.longsys.library.imageloader.cache.disc.impl.ext;

import cn.dm.longsys.library.imageloader.cache.disc.DiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.naming.FileNameGenerator;
import cn.dm.longsys.library.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A disk cache of at most cacheMaxSize bytes that drops the least recently used files first. */
public class LruDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
		implements DiskCache {

	public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
		// A generator already of the library type, such as the fork's Md5FileNameGenerator, or
		// null, is passed through as is; any other generator is adapted through its generate
		// method.
		super(cacheDir, fileNameGenerator == null
				|| fileNameGenerator instanceof com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator
				? (com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator) fileNameGenerator
				: fileNameGenerator::generate, cacheMaxSize);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		com.nostra13.universalimageloader.utils.IoUtils.CopyListener copyListener =
				listener == null ? null : listener::onBytesCopied;
		// Declaring copyListener with the library type picks the inherited overload, which avoids
		// calling this method again.
		return save(imageUri, imageStream, copyListener);
	}
}
