/*
 * Builds a cancelable single-field text dialog and reads, fills or masks that field, looking it up
 * in the custom view on every call.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.dm.hidisk.R;

public class UDiskEditTextDialog extends UDiskBaseDialog {

	public UDiskEditTextDialog(Context context, int Style) {
		super(context);
		super.initView(Style, R.layout.dialog_edittext);
		setCancelable(true);
	}
	
	public EditText getEditTextView(){
		return (EditText)getCustomView().findViewById(R.id.et_content);
	}
	
	public String getEditContent(){
		return ((EditText)getCustomView().findViewById(R.id.et_content)).getText().toString();
	}
	
	/**
	 * Places the cursor after the new text. The content must be non-null because its length sets
	 * the selection.
	 */
	public void setEditContent(String content){
		((EditText)getCustomView().findViewById(R.id.et_content)).setText(content);
		((EditText)getCustomView().findViewById(R.id.et_content)).setSelection(content.length());
	}
	
	/**
	 * Replaces the whole input type, so the field becomes masked single-line text input.
	 */
	public void setToPassword(){
		((EditText)getCustomView().findViewById(R.id.et_content)).setInputType(InputType.TYPE_CLASS_TEXT|
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

}
