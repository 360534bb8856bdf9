package cn.dm.longsys.library.imageloader.core.download;

import android.content.Context;

import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;
import cn.dm.longsys.library.imageloader.utils.CacheKeyUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens images from http(s), file, content, assets and drawable uris. Thumbnails are loaded under
 * their own key (the uri with CacheKeyUtils' thumb suffix) so that they are cached apart from the
 * whole image; the suffix is taken off again before the image is fetched.
 */
public class OkhttpImageDownloader extends BaseImageDownloader {
	private static final String THUMB_SUFFIX = CacheKeyUtils.generateThumbKey("");

	public OkhttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		if (DisplayImageOptions.EXTRA_THUMB.equals(extra) && imageUri.endsWith(THUMB_SUFFIX)) {
			imageUri = imageUri.substring(0, imageUri.length() - THUMB_SUFFIX.length());
		}
		return super.getStream(imageUri, extra);
	}
}
