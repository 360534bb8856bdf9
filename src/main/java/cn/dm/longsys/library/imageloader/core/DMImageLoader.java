package cn.dm.longsys.library.imageloader.core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.dm.longsys.library.imageloader.core.assist.FailReason;
import cn.dm.longsys.library.imageloader.core.listener.ImageLoadingListener;
import cn.dm.longsys.library.imageloader.utils.CacheKeyUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images into ImageViews on a thread pool, through a memory cache and a disk cache, as the
 * configuration given to init says. Call init once before the first displayImage.
 */
public class DMImageLoader extends ImageLoader {
	private static volatile DMImageLoader instance;

	public static DMImageLoader getInstance() {
		if (instance == null) {
			synchronized (DMImageLoader.class) {
				if (instance == null) {
					instance = new DMImageLoader();
				}
			}
		}
		return instance;
	}

	protected DMImageLoader() {
	}

	/** Only the first call takes effect; later ones are ignored with a warning. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		init(configuration.configuration);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	/** A thumbnail is loaded and cached under its own key, apart from the whole image. */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		String key = options.useThumb && !TextUtils.isEmpty(uri) ? CacheKeyUtils.generateThumbKey(uri) : uri;
		displayImage(key, imageView, options.options, listener == null ? null : new ListenerAdapter(uri, listener));
	}

	/** Tells a listener of the fork's kind about a load, under the uri it was asked with. */
	private static class ListenerAdapter implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		private final String uri;
		private final ImageLoadingListener listener;

		ListenerAdapter(String uri, ImageLoadingListener listener) {
			this.uri = uri;
			this.listener = listener;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			listener.onLoadingStarted(uri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			listener.onLoadingFailed(uri, view, new FailReason(failReason.getType(), failReason.getCause()));
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			listener.onLoadingComplete(uri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			listener.onLoadingCancelled(uri, view);
		}
	}
}
