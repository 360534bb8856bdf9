package com.dm.utils.android;

/**
 * 双击回调
 */
public interface DoubleClickListener {
	/** The second click came within the delay. */
	void afteDoubleClick();
}
