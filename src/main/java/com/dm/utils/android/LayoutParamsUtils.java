/*
 * Builds plain ViewGroup.LayoutParams for the four combinations of WRAP_CONTENT and MATCH_PARENT
 * in width and height. Each call returns a new object, so a caller can change it without touching
 * other views.
 */
package com.dm.utils.android;

import android.view.ViewGroup;

/**
 * 常用LayoutParams
 * 
 * @ClassName: LayoutParamsUtils
 */
public class LayoutParamsUtils {

	/**
	 * 全包裹
	 * 
	 * @return
	 */
	public static ViewGroup.LayoutParams getWidthWrapHeightWrap() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 宽包裹 高全屏
	 * 
	 * @return
	 */
	public static ViewGroup.LayoutParams getWidthWrapHeightMatch() {
		// Width comes first and height second, so this one wraps the width and fills the parent's
		// height.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 宽全屏 高包裹
	 * 
	 * @return
	 */
	public static ViewGroup.LayoutParams getWidthMatchHeightWrap() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 全屏
	 * 
	 * @return
	 */
	public static ViewGroup.LayoutParams getWidthMatchHeightMatch() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

}
