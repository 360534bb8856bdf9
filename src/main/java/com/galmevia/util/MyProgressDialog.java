/*
 * Dialog without a system title that inflates the update progress layout and exposes its parts:
 * the title row, the message text, the progress bar and one left button. Each setter looks its
 * view up again by id, so the setters work only after the constructor has set the content view.
 */
package com.galmevia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevia.api.R;

/** 
 * @Description: 下载进度对话框：标题栏、提示文字、进度条和左侧按钮
 */
public class MyProgressDialog extends Dialog {

	//点击按钮后是否关闭对话框
	private boolean clickButtonDismiss;

	public MyProgressDialog(Context context) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dm_update_progress_dialog);
	}

	public LinearLayout getTitleLinearLayout() {
		return (LinearLayout) findViewById(R.id.ll_update_progress_title);
	}

	public void setMessage(CharSequence message) {
		((TextView) findViewById(R.id.tv_update_progress_message)).setText(message);
	}

	public void setClickButtonDismiss(boolean clickButtonDismiss) {
		this.clickButtonDismiss = clickButtonDismiss;
	}

	/**
	 * A click reaches listener as BUTTON_NEGATIVE, and the dialog then closes only if
	 * clickButtonDismiss is set at click time; a null listener still allows the dismiss.
	 */
	public void setLeftBtn(String text, final DialogInterface.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.btn_update_progress_left);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MyProgressDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				if (clickButtonDismiss) {
					dismiss();
				}
			}
		});
	}

	public void setProgress(int progress) {
		((ProgressBar) findViewById(R.id.pb_update_progress)).setProgress(progress);
	}
}
