/*
 * Builds the settings that DMImageLoader.init hands to the library engine. The Builder forwards
 * most setters to the library's builder and first turns fork types (processor, queue type, memory
 * and disk caches, copy listeners) into library ones, either by cast or through the adapters
 * below. build always installs an OkhttpImageDownloader, either the one given or a default, and a
 * fork BaseImageDecoder, so thumbnail loads work whatever the caller set. Any setter may come in
 * any order, as long as it comes before build.
 */
package cn.dm.longsys.library.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import cn.dm.longsys.library.imageloader.cache.disc.DiskCache;
import cn.dm.longsys.library.imageloader.cache.memory.MemoryCache;
import cn.dm.longsys.library.imageloader.core.assist.QueueProcessingType;
import cn.dm.longsys.library.imageloader.core.decode.BaseImageDecoder;
import cn.dm.longsys.library.imageloader.core.download.OkhttpImageDownloader;
import cn.dm.longsys.library.imageloader.core.process.BitmapProcessor;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/** DMImageLoader's settings: thread pool, caches, downloader and decoder. */
public final class ImageLoaderConfiguration {
	/**
	 * Package-private so that DMImageLoader.init, in the same package, can pass it to the engine.
	 */
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {
		private final Context context;
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
		private OkhttpImageDownloader downloader;
		private boolean writeLogs;

		public Builder(Context context) {
			// The application context is what the default downloader gets in build, while the
			// library builder gets the context as passed.
			this.context = context.getApplicationContext();
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder memoryCacheExtraOptions(int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache) {
			builder.memoryCacheExtraOptions(maxImageWidthForMemoryCache, maxImageHeightForMemoryCache);
			return this;
		}

		public Builder diskCacheExtraOptions(int maxImageWidthForDiskCache, int maxImageHeightForDiskCache,
				final BitmapProcessor processorForDiskCache) {
			// A null processor stays null; otherwise the library processor calls process on the
			// fork's one.
			builder.diskCacheExtraOptions(maxImageWidthForDiskCache, maxImageHeightForDiskCache,
					processorForDiskCache == null ? null : processorForDiskCache::process);
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			// Mapped by constant name, so every fork constant needs a library constant of the same
			// name, or valueOf throws IllegalArgumentException.
			builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType
					.valueOf(tasksProcessingType.name()));
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder memoryCache(MemoryCache memoryCache) {
			// Caches that already extend the library's, like the fork's LruMemoryCache, go in
			// unwrapped; any other is wrapped so the engine can call it.
			builder.memoryCache(memoryCache instanceof com.nostra13.universalimageloader.cache.memory.MemoryCache
					? (com.nostra13.universalimageloader.cache.memory.MemoryCache) memoryCache
					: new MemoryCacheAdapter(memoryCache));
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			builder.memoryCacheSize(memoryCacheSize);
			return this;
		}

		public Builder memoryCacheSizePercentage(int availableMemoryPercent) {
			builder.memoryCacheSizePercentage(availableMemoryPercent);
			return this;
		}

		public Builder diskCacheSize(int maxCacheSize) {
			builder.diskCacheSize(maxCacheSize);
			return this;
		}

		public Builder diskCache(DiskCache diskCache) {
			// The fork's UnlimitedDiskCache and LruDiskCache extend the library classes and pass
			// unwrapped; other caches go through DiskCacheAdapter.
			builder.diskCache(diskCache instanceof com.nostra13.universalimageloader.cache.disc.DiskCache
					? (com.nostra13.universalimageloader.cache.disc.DiskCache) diskCache
					: new DiskCacheAdapter(diskCache));
			return this;
		}

		/** The downloader also takes the thumbnail suffix off the keys of thumbnail loads. */
		public Builder imageDownloader(OkhttpImageDownloader imageDownloader) {
			// Only stored here; build installs it, so a later call replaces an earlier one.
			downloader = imageDownloader;
			return this;
		}

		public Builder writeDebugLogs() {
			// Kept for build, where the decoder is made with this flag.
			writeLogs = true;
			builder.writeDebugLogs();
			return this;
		}

		public ImageLoaderConfiguration build() {
			if (downloader == null) {
				// Uses the library downloader's default connect and read timeouts.
				downloader = new OkhttpImageDownloader(context, BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT,
						BaseImageDownloader.DEFAULT_HTTP_READ_TIMEOUT);
			}
			builder.imageDownloader(downloader);
			// Set on every build with no setter to change it, so thumbnail decoding is always in
			// place; it logs only after writeDebugLogs.
			builder.imageDecoder(new BaseImageDecoder(writeLogs));
			return new ImageLoaderConfiguration(builder.build());
		}
	}

	/** Hands the engine's calls on to a memory cache of the fork's own kind. */
	private static class MemoryCacheAdapter implements com.nostra13.universalimageloader.cache.memory.MemoryCache {
		/**
		 * Each call below is forwarded unchanged to this cache, and its result is returned.
		 */
		private final MemoryCache cache;

		MemoryCacheAdapter(MemoryCache cache) {
			this.cache = cache;
		}

		@Override
		public boolean put(String key, Bitmap value) {
			return cache.put(key, value);
		}

		@Override
		public Bitmap get(String key) {
			return cache.get(key);
		}

		@Override
		public Bitmap remove(String key) {
			return cache.remove(key);
		}

		@Override
		public Collection<String> keys() {
			return cache.keys();
		}

		@Override
		public void clear() {
			cache.clear();
		}
	}

	/** Hands the engine's calls on to a disk cache of the fork's own kind. */
	private static class DiskCacheAdapter implements com.nostra13.universalimageloader.cache.disc.DiskCache {
		private final DiskCache cache;

		DiskCacheAdapter(DiskCache cache) {
			this.cache = cache;
		}

		@Override
		public File getDirectory() {
			return cache.getDirectory();
		}

		@Override
		public File get(String imageUri) {
			return cache.get(imageUri);
		}

		@Override
		public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
			// The fork cache's save needs the fork's listener type, so the library listener is
			// adapted by method reference; null stays null.
			return cache.save(imageUri, imageStream, listener == null ? null : listener::onBytesCopied);
		}

		@Override
		public boolean save(String imageUri, Bitmap bitmap) throws IOException {
			return cache.save(imageUri, bitmap);
		}

		@Override
		public boolean remove(String imageUri) {
			return cache.remove(imageUri);
		}

		@Override
		public void close() {
			cache.close();
		}

		@Override
		public void clear() {
			cache.clear();
		}
	}
}
