/*
 * Custom dialog built on UDiskBaseDialog that cannot be cancelled by the user. setFirstMessage
 * writes to tv_first in the custom view that initView inflates, and of the three constructors only
 * the Context-only one calls initView with dialog_img.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 自定义对话框
 */
public class ImgDialog extends UDiskBaseDialog {

	public ImgDialog(Context context, boolean cancelable,
					 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.setCancelable(false);
	}

	public ImgDialog(Context context, int theme) {
		super(context, theme);
		this.setCancelable(false);
	}

	public ImgDialog(Context context) {
		super(context);
		super.initView(2, R.layout.dialog_img);
		this.setCancelable(false);
	}


	/**
	 * Sets the text and makes the first-line view visible in the same step.
	 */
	public void setFirstMessage(String str) {
		TextView tv = (TextView) getCustomView().findViewById(R.id.tv_first);
		tv.setText(str);
		tv.setVisibility(View.VISIBLE);
	}
}
