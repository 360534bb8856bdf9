/*
 * Builds a cancelable dialog from the change-password layout and exposes its old, new and confirm
 * password fields and its tip label, each looked up in the custom view on every call.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.hidisk.R;

public class UDiskChangePwdDialog extends UDiskBaseDialog {

	public UDiskChangePwdDialog(Context context, int Style) {
		super(context);
		super.initView(Style, R.layout.dialog_change_pwd);
		setCancelable(true);
	}
	
	public EditText getOldPwdEditView(){
		return (EditText)getCustomView().findViewById(R.id.tv_dialog_changepwd_oldpwd);
	}
	
	/**
	 * The field is found as an EditText but returned typed as TextView, as is the confirm field
	 * below, so callers cast back to use EditText methods.
	 */
	public TextView getNewPwdEditView(){
		return (EditText)getCustomView().findViewById(R.id.tv_dialog_changepwd_newpwd);
	}
	
	public TextView getConfirmNewPwdEditView(){
		return (EditText)getCustomView().findViewById(R.id.tv_dialog_changepwd_confirm_newpwd);
	}
	
	public TextView getTipView(){
		return (TextView)getCustomView().findViewById(R.id.tv_dialog_changepwd_tip);
	}

}
