package com.dm.textreader;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.example.textreader.R;

/**
 * A spinner the reader shows while it loads the page list.
 */
public class WaitProgressDialog2 extends Dialog {

	public WaitProgressDialog2(Context context) {
		super(context, R.style.dm_lib_reader_Dialog);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
