/*
 * Takes a bitmap and returns a processed bitmap in its place.
 */
package cn.dm.longsys.library.imageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
	Bitmap process(Bitmap bitmap);
}
