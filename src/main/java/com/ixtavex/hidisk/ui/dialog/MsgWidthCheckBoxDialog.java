/*
 * Dialog that shows a message with a checkbox, for example an option the user can tick. All of the
 * getters and setters look up dialog_check or dialog_msg in the custom view each time they are
 * called. The Context-only constructor makes the dialog non-cancelable, while the constructor that
 * takes a type makes it cancelable.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dm.hidisk.R;

public class MsgWidthCheckBoxDialog extends UDiskBaseDialog {

	public MsgWidthCheckBoxDialog(Context context) {
		super(context);
		super.initView(2, R.layout.dialog_msg_width_checkbox);
		this.setCancelable(false);
	}

	public MsgWidthCheckBoxDialog(Context context, int type) {
		super(context);
		super.initView(type, R.layout.dialog_msg_width_checkbox);
		this.setCancelable(true);
	}

	public void setMessage(CharSequence message) {
		TextView tv = (TextView) getCustomView().findViewById(R.id.dialog_msg);
		tv.setText(message);
	}

	/**
	 * Reads the live checkbox state, so call it after the user has acted, for example from a
	 * button handler.
	 */
	public boolean getChecked() {
		CheckBox cb = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
		return cb.isChecked();
	}

	public void setChecked(boolean isChecked) {
		CheckBox cb = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
		cb.setChecked(isChecked);
	}

	public void setCheckText(CharSequence text) {
		CheckBox cb = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
		cb.setText(text);
	}
}
