/*
 * Receives progress of an image load as current out of total units.
 */
package cn.dm.longsys.library.imageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
