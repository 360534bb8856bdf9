package com.norvinia.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dm.utils.android.view.RightProgressBar;

/**
 * The reader's page position bar at the side of the text: the project's RightProgressBar.
 */
public class SimpleProgressBar extends RightProgressBar {

	public SimpleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
