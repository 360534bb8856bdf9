/*
 * Shows a non-cancelable dialog with a horizontal progress bar and a percentage label, both scaled
 * against a maximum set at construction or through setMax. The views are created in onCreate, so
 * setProgress and setMax must not be called before the dialog has been shown.
 */
package com.ixtavex.hidisk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.hidisk.R;

public class HorizontalProgressDialog extends AlertDialog {
	private View mView;
	public static final int HorizontalStyle = 0;
	ProgressBar pbShow;
	TextView tvShow;
	private float curProgress = 0;
	private int mMax = 100;

	public HorizontalProgressDialog(Context context, int theme, int max) {
		super(context, theme);
		mMax = max;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(
				R.layout.horizontal_progress_dialog, null);
		pbShow = (ProgressBar) mView.findViewById(R.id.pb_dialog);
		tvShow = (TextView) mView.findViewById(R.id.tv_dialog_show_num);
		pbShow.setMax(mMax);
		setContentView(mView);
		setCancelable(false);
	}

	public void setProgress(int pro) {
		pbShow.setProgress(pro);
		// The percentage is truncated toward zero, so a progress of 37 with a max of 150 shows
		// 24%.
		tvShow.setText(String.valueOf((int)((float)pro / (float)mMax * 100)) + "%");
	}

	public void setMax(int max) {
		mMax = max;
		pbShow.setMax(max);
	}
}
