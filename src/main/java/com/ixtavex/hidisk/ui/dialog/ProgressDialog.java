/*
 * Non-cancelable dialog built from dialog_progress that shows a progress bar, a percentage label
 * and a message; the style given to the constructor, or 1 by default, is passed to initView.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 自定义对话框
 */
public class ProgressDialog extends UDiskBaseDialog {

	public ProgressDialog(Context context) {
		super(context);
		initView(1, R.layout.dialog_progress);
		setCancelable(false);
	}

	public ProgressDialog(Context context, int style) {
		super(context);
		initView(style, R.layout.dialog_progress);
		setCancelable(false);
	}

	/**
	 * Updates the bar and the label together; for example 42 sets the bar to 42 and the label to
	 * "42%". The label is looked up on the dialog rather than on the custom view.
	 */
	public void setProgress(int value) {
		ProgressBar progress = (ProgressBar) getCustomView().findViewById(R.id.dialog_progress);
		progress.setProgress(value);

		TextView progress_num = (TextView) findViewById(R.id.dialog_progress_num);
		progress_num.setText(value + "%");
	}

	public void setMessage(CharSequence message) {
		TextView tv = (TextView) getCustomView().findViewById(R.id.dialog_msg);
		tv.setText(message);
	}

}
