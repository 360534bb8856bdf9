package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * A spinner with "please wait" while the phone joins a network or a request runs.
 */
public class WaitProgressDialog extends Dialog {
	public WaitProgressDialog(Context context) {
		super(context, R.style.dm_lib_wifi_Dialog);
		setContentView(R.layout.dm_lib_wifi_wait_dialog);
		setCancelable(false);
		((TextView) findViewById(R.id.dm_lib_wifi_wait_message)).setText(R.string.DM_SetUI_Please_Wait);
	}
}
