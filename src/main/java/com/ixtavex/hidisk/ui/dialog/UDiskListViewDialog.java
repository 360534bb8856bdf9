/*
 * Builds the base dialog for the given type around the list layout and fills its ListView with the
 * given strings, one simple_list_item_1 row each, in list order.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dm.hidisk.R;

import java.util.ArrayList;

/**
 * 列表对话框: one row per text; tapping a row closes the dialog and tells the listener its
 * position.
 */
public class UDiskListViewDialog extends UDiskBaseDialog {
	/**
	 * The callback gets this dialog as a DialogInterface, so it can use the dialog without holding
	 * a reference to it.
	 */
	public interface MyItemClickListener {
		void onClick(android.content.DialogInterface dialog, int which);
	}

	public UDiskListViewDialog(Context context, int type, ArrayList<String> datas,
			final MyItemClickListener listener) {
		super(context);
		initView(type, R.layout.dialog_listview);
		ListView list = (ListView) getCustomView().findViewById(R.id.dialog_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, datas));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs, and a null listener only
				// closes it.
				dismiss();
				if (listener != null) {
					listener.onClick(UDiskListViewDialog.this, position);
				}
			}
		});
	}
}
