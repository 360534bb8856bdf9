/*
 * Builds a dialog from one base layout: the subclass layout goes into a frame, and the three
 * buttons are shown or hidden by the count passed to initView. initView must run before any other
 * method here, since they all look up views in mRoot. Each button passes a DialogInterface
 * constant to its listener, and a click ends by dismissing the dialog when mClickButtonDismiss is
 * set.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 自定义对话框的基类: a title line, the subclass's own view, and one to three buttons (left,
 * right, right of right) as the type given to initView says. A button click calls its listener
 * and then closes the dialog, unless setClickButtonDismiss(false).
 */
public class UDiskBaseDialog extends Dialog {
	private View mRoot;
	private View mCustomView;
	private boolean mClickButtonDismiss = true;

	public UDiskBaseDialog(Context context) {
		super(context);
		// The title feature is dropped before any content is set, as Dialog requires; the base
		// layout draws its own title line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public UDiskBaseDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public UDiskBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** type is the number of buttons (0 to 3); custom_view the layout shown under the title. */
	public void initView(int type, int custom_view) {
		mRoot = getLayoutInflater().inflate(R.layout.udisk_base_dialog, null);
		FrameLayout container = (FrameLayout) mRoot.findViewById(R.id.dialog_custom_container);
		// The view is inflated against the container, so its layout params suit the FrameLayout,
		// and then added by hand.
		mCustomView = getLayoutInflater().inflate(custom_view, container, false);
		container.addView(mCustomView);
		int[] buttons = { R.id.dialog_btn_left, R.id.dialog_btn_right, R.id.dialog_btn_right_of_right };
		for (int i = 0; i < buttons.length; i++) {
			// A count of 0 or less hides all three buttons; 3 or more shows them all.
			mRoot.findViewById(buttons[i]).setVisibility(i < type ? View.VISIBLE : View.GONE);
		}
		setContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getCustomView() {
		return mCustomView;
	}

	public LinearLayout getTitleLinearLayout() {
		return (LinearLayout) mRoot.findViewById(R.id.dialog_title_layout);
	}

	public void setTitleContent(String title) {
		((TextView) mRoot.findViewById(R.id.dialog_title)).setText(title);
	}

	public void setClickButtonDismiss(boolean dismiss) {
		mClickButtonDismiss = dismiss;
	}

	public void setLeftBtn(String text, OnClickListener listener) {
		setButton(R.id.dialog_btn_left, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setRightBtn(String text, OnClickListener listener) {
		setButton(R.id.dialog_btn_right, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	public void setRightOfRightBtn(String text, OnClickListener listener) {
		setButton(R.id.dialog_btn_right_of_right, text, listener, DialogInterface.BUTTON_NEUTRAL);
	}

	/**
	 * which is the DialogInterface constant the listener gets: positive for the left button,
	 * negative for the right and neutral for the one right of right.
	 */
	private void setButton(int id, String text, final OnClickListener listener, final int which) {
		Button button = (Button) mRoot.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(UDiskBaseDialog.this, which);
				}
				// The flag is read at click time, so setClickButtonDismiss works even after the
				// buttons have been set; the listener always runs before dismiss.
				if (mClickButtonDismiss) {
					dismiss();
				}
			}
		});
	}
}
