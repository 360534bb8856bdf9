/*
 * Abstract activity base whose subclasses all share the image loader returned by
 * DMImageLoader.getInstance().
 */
package com.ixtavex.hisidk.imagereader.view;

import android.app.Activity;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;

/**
 * @file BaseActivity.java
 * @brief 基类(存放所有Activity子类公用的方法)
 */
public abstract class BaseActivity extends Activity {
	protected DMImageLoader imageLoader = DMImageLoader.getInstance();
}
