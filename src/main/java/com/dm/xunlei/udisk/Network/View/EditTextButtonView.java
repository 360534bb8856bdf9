/*
 * Builds its children in code: a single-line field that takes the spare width and a clear button
 * at its natural width. One TextWatcher passes the text after each change to the listener, so
 * typing, the clear button and setText from code all reach it.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * An input field with a button that clears it; every change of the text goes to the content
 * listener.
 */
public class EditTextButtonView extends LinearLayout {
	private EditText mEditText;
	/**
	 * Null until set; only the last listener given is called.
	 */
	private onEditTextContentListener mListener;

	public interface onEditTextContentListener {
		public void onChange(String curContent);
	}

	public EditTextButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button clear = new Button(context);
		clear.setText(R.string.DM_SetUI_Clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the watcher, so the listener then gets an empty string.
				mEditText.setText("");
			}
		});
		addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without a listener, changes are dropped; set one before filling the field in
				// order to hear the first text.
				if (mListener != null) {
					mListener.onChange(s.toString());
				}
			}
		});
	}

	public void setOnEditTextContentListener(onEditTextContentListener listener) {
		mListener = listener;
	}

	public String getContentText() {
		return mEditText.getText().toString();
	}

	public EditText getEditTextView() {
		return mEditText;
	}

	public void beFocus() {
		mEditText.requestFocus();
	}

	/**
	 * showSoftInput works on the focused view, so call beFocus first.
	 */
	public void pullUpKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}
}
