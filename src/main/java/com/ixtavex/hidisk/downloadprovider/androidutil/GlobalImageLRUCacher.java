/*
 * Decodes thumbnails of images, video frames and APK icons, and keeps them in one LruCache sized
 * at one sixteenth of the heap limit. Each public getter builds a key that starts with its kind
 * and passes it, with a decoder, to get, which either serves the cache or queues the decoder on a
 * pool of two threads. The callback runs on that pool thread rather than the main thread, so
 * callers must post any UI work themselves.
 */
package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One memory cache of decoded thumbnails for the whole app. A get returns the cached bitmap at
 * once; otherwise it returns null, decodes in the background and hands the bitmap, with the
 * caller's attach object, to the callback.
 */
public class GlobalImageLRUCacher {
	public interface DecodeBitmapCallBack {
		void callback(Bitmap bmp, Object attach);
	}

	private static GlobalImageLRUCacher sInstance;
	private final Context mContext;
	/**
	 * Two worker threads decode at most two thumbnails at once; further requests wait in the
	 * queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Size is counted in bytes: a 256 MB heap limit gives a 16 MB cache, and sizeOf charges each
	 * bitmap its getByteCount, so a 100x100 ARGB_8888 bitmap costs 40,000.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private GlobalImageLRUCacher(Context context) {
		// Holds the application context, so the singleton keeps no activity alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that threads racing on first use still share one instance; a context passed
	 * after the first call is ignored.
	 */
	public static synchronized GlobalImageLRUCacher getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GlobalImageLRUCacher(context);
		}
		return sInstance;
	}

	public Bitmap getBitmap(final String path, final int width, final int height, Object attach,
			DecodeBitmapCallBack callback) {
		// The requested size is part of the key, so the same file asked for at two sizes is cached
		// twice.
		return get("img:" + width + "x" + height + ":" + path, attach, callback, new Decoder() {
			public Bitmap decode() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// This first pass reads only the dimensions, without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// Doubles the sample while one more halving still leaves both sides at least the
				// requested size. For a 4000x3000 photo at 500x500: 2000x1500 passes (2), 1000x750
				// passes (4), 500x375 fails, so sample 4 gives 1000x750. A width or height of 0 or
				// less keeps sample 1, the full image.
				while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
						&& opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				// Fresh options, so inJustDecodeBounds is off for the real decode.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, opts);
			}
		});
	}

	public Bitmap getVideoThumbnail(final String path, Object attach, DecodeBitmapCallBack callback) {
		return get("video:" + path, attach, callback, new Decoder() {
			public Bitmap decode() {
				// MINI_KIND asks the platform for a small frame thumbnail; it is null when the
				// video cannot be read.
				return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			}
		});
	}

	public Bitmap getApkIcon(final String path, Object attach, DecodeBitmapCallBack callback) {
		return get("apk:" + path, attach, callback, new Decoder() {
			public Bitmap decode() {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, 0);
				// Not a readable package: there is no icon, and the callback gets null.
				if (info == null || info.applicationInfo == null) {
					return null;
				}
				ApplicationInfo app = info.applicationInfo;
				// Pointing both source paths at the archive lets loadIcon read resources from an
				// APK that is not installed.
				app.sourceDir = path;
				app.publicSourceDir = path;
				return toBitmap(app.loadIcon(pm));
			}
		});
	}

	private interface Decoder {
		Bitmap decode();
	}

	private Bitmap get(final String key, final Object attach, final DecodeBitmapCallBack callback,
			final Decoder decoder) {
		// A hit also moves the entry to most recently used in the LRU order.
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			return cached;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = decoder.decode();
				} catch (Exception e) {
					XLLog.log("GlobalImageLRUCacher", "decode failed: " + key + " " + e);
				}
				// Only successful decodes are cached, so a path that failed is decoded again on
				// the next request.
				if (bmp != null) {
					mCache.put(key, bmp);
				}
				// Called even when bmp is null, so callers also learn of failures.
				if (callback != null) {
					callback.callback(bmp, attach);
				}
			}
		});
		return null;
	}

	private static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			// Bitmap drawables hand back their own bitmap without drawing it again.
			return ((BitmapDrawable) d).getBitmap();
		}
		// A drawable with no intrinsic size, such as a plain color, cannot be rendered here.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The bounds fill the new canvas, so the drawable paints at its intrinsic size.
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bmp;
	}
}
