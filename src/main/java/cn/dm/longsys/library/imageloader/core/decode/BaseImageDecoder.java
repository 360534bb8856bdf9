/*
 * The decoder that build installs. For a thumbnail load it opens the image through the downloader,
 * reads the EXIF thumbnail bytes if there are any, and decodes them. If there is no thumbnail, or
 * the bytes fail to decode, it falls through to the library's whole-image decode.
 */
package cn.dm.longsys.library.imageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;
import cn.dm.longsys.library.imageloader.utils.ThumbnailImageJPEG;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The loader's decoder. For options built with useThumb(true) it first looks for the JPEG's EXIF
 * thumbnail and decodes that; an image without one is decoded whole.
 */
public class BaseImageDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder
		implements ImageDecoder {

	public BaseImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		// The fork's ImageDecodingInfo extends the library's, so this cast always succeeds and
		// sends the call to the overload below.
		return decode((com.nostra13.universalimageloader.core.decode.ImageDecodingInfo) decodingInfo);
	}

	@Override
	public Bitmap decode(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) throws IOException {
		// EXTRA_THUMB is the extra that DisplayImageOptions.useThumb(true) sets; other loads skip
		// straight to the whole-image decode.
		if (DisplayImageOptions.EXTRA_THUMB.equals(decodingInfo.getExtraForDownloader())) {
			byte[] thumb = null;
			// With OkhttpImageDownloader, the thumb suffix is removed from the key here, so the
			// real image is fetched.
			InputStream in = decodingInfo.getDownloader().getStream(decodingInfo.getImageUri(),
					decodingInfo.getExtraForDownloader());
			try {
				if (in != null && ThumbnailImageJPEG.hasThumbnailImage(in)) {
					// The bytes are read from the same stream the check ran on, and only once the
					// check has returned true.
					thumb = ThumbnailImageJPEG.getThumbnailImageAfterCheck(in);
				}
			} finally {
				// Runs even if reading throws, so the stream is never left open.
				IoUtils.closeSilently(in);
			}
			// decodeByteArray gives null for bytes it cannot decode, which leads to the
			// whole-image fallback.
			Bitmap bitmap = thumb == null ? null : BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
			if (bitmap != null) {
				// Returned as decoded, with no scaling to the target size here.
				return bitmap;
			}
		}
		// The library decode fetches the image again through the downloader, so a thumbnail miss
		// reads the image twice.
		return super.decode(decodingInfo);
	}
}
