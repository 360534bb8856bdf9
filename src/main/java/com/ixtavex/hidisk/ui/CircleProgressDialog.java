package com.ixtavex.hidisk.ui;

import android.app.Dialog;
import android.content.Context;

import com.dm.hidisk.R;

/**
 * A turning circle while work goes on; it can't be cancelled, the caller dismisses it.
 */
public class CircleProgressDialog extends Dialog {
	public CircleProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.circle_progress_dialog);
		setCancelable(false);
	}
}
