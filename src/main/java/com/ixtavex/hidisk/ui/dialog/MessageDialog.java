/*
 * Cancelable message dialog built from dialog_message, with either the default type 2 or a type
 * given by the caller. setMessage fills the main, scrollable text, and setFirstMessage fills and
 * reveals an optional leading line.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 自定义对话框
 */
public class MessageDialog extends UDiskBaseDialog {

	public MessageDialog(Context context) {
		super(context);
		super.initView(2, R.layout.dialog_message);
		this.setCancelable(true);
	}

	public MessageDialog(Context context, int type) {
		super(context);
		super.initView(type, R.layout.dialog_message);
		this.setCancelable(true);
	}

	public void setMessage(CharSequence message) {
		TextView tv = (TextView) getCustomView().findViewById(R.id.dialog_msg);
		// A ScrollingMovementMethod lets a message longer than the text view be scrolled inside
		// the dialog.
		tv.setMovementMethod(new ScrollingMovementMethod());
		tv.setText(message);
	}


	/**
	 * Setting the text alone would not show it: the view is also made visible here.
	 */
	public void setFirstMessage(String str) {
		TextView tv = (TextView) getCustomView().findViewById(R.id.dialog_msg_first);
		tv.setText(str);
		tv.setVisibility(View.VISIBLE);
	}
}
