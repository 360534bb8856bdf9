package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 文本对话框: a text under the title, with as many buttons as the type says.
 */
public class UDiskTextViewDialog extends UDiskBaseDialog {

	public UDiskTextViewDialog(Context context, int type) {
		super(context);
		initView(type, R.layout.dialog_textview);
		setCancelable(false);
	}

	public void setContent(String content) {
		((TextView) getCustomView().findViewById(R.id.dialog_content)).setText(content);
	}
}
