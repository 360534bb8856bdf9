/*
 * Helpers that read a View's visible bounds in window, screen or local coordinates, inflate
 * layouts, build a FrameLayout root that fills its parent, and capture a view's drawing cache as a
 * Bitmap or as JPEG bytes.
 */
package com.dm.utils.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class ViewUtils {
	/**
	 * 获取像对于窗口位置
	 */
	public static Rect getGlobalVisibleRect(View view) {
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);
		return viewRect;
	}

	/**
	 * 获取像对于当前屏幕左上角点的位置，全屏有效。 本地应用如浏览器等， 在窗口中时不用加考虑上状态栏的位置。
	 */
	public static Rect getOnScreenVisibleRect(View view) {
		Rect viewRect = new Rect();
		int[] location = new int[2];
		view.getLocalVisibleRect(viewRect);
		view.getLocationOnScreen(location);
		// The local visible rect is in the view's own coordinates, and offsetting it by the view's
		// screen position turns it into screen coordinates: local (0,0,100,50) at screen (20,300)
		// becomes (20,300,120,350).
		viewRect.offset(location[0], location[1]);
		return viewRect;
	}

	/**
	 * 获取在当前View坐标系中的位置
	 */
	public static Rect getLocalVisibleRect(View view) {
		Rect viewRect = new Rect();
		view.getLocalVisibleRect(viewRect);
		return viewRect;
	}
	
	public static View getLayoutFromRes(Context context, int resId) {
		// With a null parent, the layout root's layout_ attributes are not turned into
		// LayoutParams, so the caller must supply them when adding the view.
		return LayoutInflater.from(context).inflate(resId, null);
	}

	/**
	 * 获取屏幕适配大小的 根view
	 * 
	 * @param context
	 * @return
	 */
	public static ViewGroup getRootView(Context context) {
		FrameLayout mFrameLayout = new FrameLayout(context);
		ViewGroup.LayoutParams kidLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// These params make the frame fill its parent once it is added to one.
		mFrameLayout.setLayoutParams(kidLayoutParams);
		return mFrameLayout;
	}

	/**
	 * 截屏
	 * 
	 * @param v
	 * @return
	 */
	public static byte[] printScreen(View v, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		v.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息，这样 getDrawingCache()方法才会返回一个
		// Bitmap
		v.buildDrawingCache(true);
		Bitmap bitmap = v.getDrawingCache();// 获取当前窗口的截图
		// quality is the JPEG quality from 0 to 100 that Bitmap.compress accepts.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * 截屏
	 * 
	 * @param v
	 * @return
	 */
	public static Bitmap printScreen(View v) {
		v.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息，这样 getDrawingCache()方法才会返回一个
		// Bitmap
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();// 获取当前窗口的截图
		return bitmap;
	}
}
