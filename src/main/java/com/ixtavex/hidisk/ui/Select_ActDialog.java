package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dm.hidisk.R;
import com.norlerix.GlobalFiled;
import com.valdavio.raop.DeviceInfo;
import com.valdavio.raop.DeviceScan;
import com.valdavio.raop.DeviceScanService;

import java.util.ArrayList;

/**
 * The device chooser. Lists the SSIDs it is given (KEY_DEVICE_SSID_ARRAY_DMHiDisk, built from the
 * found devices in their order) or, without them, the devices discovery has found, kept up to
 * date while it shows. Picking one broadcasts ACTION_SELECT_DEVICE_SSID_DMHiDisk with the
 * device's SSID and MAC and the straight/manual flags it was started with; closing it without a
 * pick broadcasts ACTION_DIALOG_CANCEL_EXIST_DEVICE_DMHiDisk, or _NO_DEVICE_ when it listed none.
 */
public class Select_ActDialog extends Activity {

	private String[] ssidArray;
	private boolean isStraight;
	private boolean isMaunal;
	private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private BroadcastReceiver changeReceiver;
	private boolean picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_act_dialog);
		ssidArray = getIntent().getStringArrayExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk");
		isStraight = getIntent().getBooleanExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
		isMaunal = getIntent().getBooleanExtra("KEY_IS_MAUNAL_DMHiDisk", false);

		ListView list = (ListView) findViewById(R.id.lv_select_device);
		list.setEmptyView(findViewById(R.id.tv_select_device_none));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		findViewById(R.id.btn_select_device_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh();

		if (ssidArray == null) {
			// Started before the scan ends: follow the found devices while showing.
			changeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refresh();
				}
			};
			registerReceiver(changeReceiver, new IntentFilter(DeviceScanService.ACTION_DEVICESCANSERVICE_CHANGEDEVICE));
		}
	}

	private void refresh() {
		devices.clear();
		DeviceScan scan = GlobalFiled.mDeviceScan;
		if (scan != null) {
			for (DeviceInfo device : scan.getDeviceSelect().getDeviceList()) {
				// The list starts with the phone's own entry, which is no device.
				if (!"127.0.0.1".equals(device.ipAddr)) {
					devices.add(device);
				}
			}
		}
		names.clear();
		if (ssidArray != null) {
			for (String ssid : ssidArray) {
				names.add(ssid);
			}
		} else {
			for (DeviceInfo device : devices) {
				names.add(device.ssid);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The MAC of the device shown at pPosition: the device at that place, else the first of that SSID. */
	private String macOf(int pPosition) {
		String ssid = names.get(pPosition);
		if (pPosition < devices.size() && ssid.equals(devices.get(pPosition).ssid)) {
			return devices.get(pPosition).mac;
		}
		for (DeviceInfo device : devices) {
			if (ssid.equals(device.ssid)) {
				return device.mac;
			}
		}
		return "";
	}

	private void select(int pPosition) {
		Intent intent = new Intent("ACTION_SELECT_DEVICE_SSID_DMHiDisk");
		intent.putExtra("KEY_DEVICE_SSID_DMHiDisk", names.get(pPosition));
		intent.putExtra("KEY_DEVICE_MAC_DMHiDisk", macOf(pPosition));
		intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", isStraight);
		intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", isMaunal);
		sendBroadcast(intent);
		picked = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
		}
		if (!picked && isFinishing()) {
			sendBroadcast(new Intent(names.isEmpty() ? "ACTION_DIALOG_CANCEL_NO_DEVICE_DMHiDisk"
					: "ACTION_DIALOG_CANCEL_EXIST_DEVICE_DMHiDisk"));
		}
		super.onDestroy();
	}
}
