/*
 * Picks a thumbnail source by file category and asks the shared GlobalImageLRUCacher for it. The
 * method returns the bitmap the cacher returns, or null.
 */
package com.ixtavex.hidisk.downloadprovider.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtavex.hidisk.downloadprovider.androidutil.GlobalImageLRUCacher;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

public class FileIconLoader {

	public Bitmap loadThumbnail(final Context context, final XLFile item,
			final GlobalImageLRUCacher.DecodeBitmapCallBack callback,
			final Object attach, final int width, final int height) {
		Bitmap b = null;
		// A null item or a missing category returns null before the switch.
		if(item == null ||(item != null && item.mType == null)) return b;
		switch (item.mType) {
		case E_PICTURE_CATEGORY:
			// Pictures and videos are requested only when mLocation is 0, while APK icons are
			// requested for any location. Every other category returns null. The attach and
			// callback values are passed through to the cacher unchanged.
			if (item.mLocation == (byte) 0)
				b = GlobalImageLRUCacher.getInstance(context).getBitmap(
						item.mPath, width, height, attach, callback);
			break;
		case E_SOFTWARE_CATEGORY:
			b = GlobalImageLRUCacher.getInstance(context).getApkIcon(
					item.mPath, attach, callback);
			break;
		case E_VIDEO_CATEGORY:
			if (item.mLocation == (byte) 0)
				b = GlobalImageLRUCacher.getInstance(context)
						.getVideoThumbnail(item.mPath, attach, callback);
			break;
		default:
			break;
		}
		return b;
	}
}
