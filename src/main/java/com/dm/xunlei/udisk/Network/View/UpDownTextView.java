/*
 * Stacks two plain TextViews made in code, title above summary; the setters only replace their
 * text.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title with its value under it.
 */
public class UpDownTextView extends LinearLayout {
	private TextView mTitle, mSummary;

	public UpDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical orientation puts the summary line under the title rather than beside it.
		setOrientation(VERTICAL);
		mTitle = new TextView(context);
		mSummary = new TextView(context);
		addView(mTitle);
		addView(mSummary);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSummary(String summary) {
		mSummary.setText(summary);
	}
}
