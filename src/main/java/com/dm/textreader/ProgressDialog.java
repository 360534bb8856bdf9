package com.dm.textreader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.textreader.R;

/**
 * The reader's progress dialog. Type 0 shows the download's percentage; type 1 waits while the
 * file is read. Its cancel button calls the listener the reader gives.
 */
public class ProgressDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView progressText;

	public ProgressDialog(Context context, int theme, View.OnClickListener cancelListener, int type, String msg) {
		super(context, theme);
		setContentView(R.layout.dm_lib_reader_progress_dialog);
		// only the cancel button closes it
		setCancelable(false);
		((TextView) findViewById(R.id.dm_lib_reader_dialog_msg)).setText(msg);
		progressBar = (ProgressBar) findViewById(R.id.dm_lib_reader_dialog_bar);
		progressText = (TextView) findViewById(R.id.dm_lib_reader_dialog_percent);
		if (type != 0) {
			progressBar.setIndeterminate(true);
			progressText.setVisibility(View.GONE);
		}
		findViewById(R.id.dm_lib_reader_dialog_cancel).setOnClickListener(cancelListener);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}
}
