/*
 * Puts a bitmap into an ImageAware target and is told whether it came from network, disk or memory
 * cache.
 */
package cn.dm.longsys.library.imageloader.core.display;

import android.graphics.Bitmap;

import cn.dm.longsys.library.imageloader.core.assist.LoadedFrom;
import cn.dm.longsys.library.imageloader.core.imageaware.ImageAware;

public interface BitmapDisplayer {
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedForm);
}
