/*
 * Fork type over the library's decoding info, so a decoder of the fork's ImageDecoder kind can
 * take it; BaseImageDecoder casts it back to the library type.
 */
package cn.dm.longsys.library.imageloader.core.decode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/** What a decoder needs to decode one image: its uris, target size, downloader and options. */
public class ImageDecodingInfo extends com.nostra13.universalimageloader.core.decode.ImageDecodingInfo {

	/**
	 * Each argument goes unchanged to the library constructor; size, scale type, downloader and
	 * options stay library types.
	 */
	public ImageDecodingInfo(String imageKey, String imageUri, String originalImageUri, ImageSize targetSize,
			ViewScaleType viewScaleType, ImageDownloader downloader, DisplayImageOptions displayOptions) {
		super(imageKey, imageUri, originalImageUri, targetSize, viewScaleType, downloader, displayOptions);
	}
}
