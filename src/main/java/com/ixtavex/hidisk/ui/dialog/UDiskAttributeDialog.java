package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 属性对话框: type (icon and text), name, path, last change, size and, for folders, what the
 * folder contains. The caller fills the rows; the size and contents rows may be updated while
 * the dialog shows.
 */
public class UDiskAttributeDialog extends UDiskBaseDialog {

	public UDiskAttributeDialog(Context context, int type) {
		super(context);
		initView(type, R.layout.dialog_attribute);
		setLeftBtn(context.getString(R.string.DM_Vod_Dialog_Logout_Ok), null);
		setCancelable(true);
	}

	public TextView getTypeTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_type);
	}

	public ImageView getTypeImageView() {
		return (ImageView) getCustomView().findViewById(R.id.iv_attribute_type);
	}

	public TextView getNameTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_name);
	}

	public TextView getPathTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_path);
	}

	public TextView getLastModifyTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_last_modify);
	}

	public TextView getSizeTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_size);
	}

	public TextView getContainTextView() {
		return (TextView) getCustomView().findViewById(R.id.tv_attribute_contain);
	}

	public RelativeLayout getContainRelativeLayout() {
		return (RelativeLayout) getCustomView().findViewById(R.id.rl_attribute_contain);
	}
}
