/*
 * Reduces an ImageView scale type to two cases: the FIT types and CENTER_INSIDE give FIT_INSIDE,
 * and every other type gives CROP.
 */
package cn.dm.longsys.library.imageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType
{
	FIT_INSIDE,
	CROP;
	
	public static ViewScaleType fromImageView(ImageView imageView){
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			case MATRIX:
			case CENTER:
			case CENTER_CROP:
			default:
				return CROP;
		}
	}
}
