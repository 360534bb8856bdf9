/*
 * Help screen for when no device was found. The close button only finishes it, while the reconnect
 * button asks the UDiskMonitor singleton to start a new device scan and then finishes. Both
 * controls sit in the title bar and body set up by init.
 */
package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.UDiskMonitor;

public class FaqActivity extends Activity {

	private TextView titlebar_title;
	private ImageView titlebar_left;
	private Button btn_faq_activity_reconnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);
		init();

	}

	/** 界面初始化 */
	private void init() {
		// titlebar
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(getString(R.string.DM_scan_no_device));

		titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.check_network_faq_close_selector);
		titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FaqActivity.this.finish();
			}
		});

		// btn_faq_activity_reconnect
		btn_faq_activity_reconnect = (Button) findViewById(R.id.btn_faq_activity_reconnect);
		btn_faq_activity_reconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish follows the scan request at once, so this screen does not wait for any
				// result.
				UDiskMonitor.getInstance().startScanDevice(false, true);
				FaqActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
