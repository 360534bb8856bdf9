package com.ixtavex.hidisk.downloadprovider.commonview.dialog;

import android.app.Dialog;
import android.content.Context;

/** The base of the app's own dialogs: a Dialog with the theme it is given. */
public class XLBaseDialog extends Dialog {
	public XLBaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
