/*
 * Shows a menu panel with the connected device's SSID, the Wi-Fi and bridged-network status, the
 * app and firmware versions, and a badge for new firmware. onCreateView wires up the views,
 * registers a broadcast receiver and attaches to UDiskMonitor; onDestroy undoes both. Each onStart
 * replays the current mount mode through onMountModeChanged. In mode 1 that starts a
 * GetWebSettingTask, and its getComplete callback fills in the network status and firmware
 * version. Broadcasts update the SSID and Wi-Fi texts, or clear the device-related texts through
 * resetUI.
 */
package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.hidisk.newnotify.db.NotifyBean;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;

public class MenuFragment extends Fragment implements View.OnClickListener,
		UDiskMonitor.UDiskStateListener, GetWebSettingTask.OnGetCompleteListener {
	/**
	 * Broadcast action that reports a successful device connection; the intent may carry the
	 * device name in a "device_ssid" extra.
	 */
	public static final String ACTION_HIDISK_CONNECTION_SUCCESSFUL = "action_hidisk_connection_successful_DMHiDisk";
	private Activity mActivity;
	private TextView tv_layout_menu_cur_devive_ssid;
	private TextView tv_layout_menu_wifi_status;
	private TextView tv_layout_menu_network_status;
	private RelativeLayout rlyt_layout_menu_wifi;
	private RelativeLayout rlyt_layout_menu_network;
	private RelativeLayout rlyt_layout_menu_setting;
	private ImageView iv_layout_menu_device_icon;
	/**
	 * Token returned by UDiskMonitor.attachListener; onDestroy passes it to removeListener to
	 * detach this fragment.
	 */
	private long mCookie;
	private ImageView iv_layout_new_tips;
	private TextView tv_set_app_ver;
	private TextView tv_set_fw_ver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached because the receiver, the click handler and the async callbacks all need a
		// Context after this method returns.
		mActivity = getActivity();
		View rootView = inflater.inflate(R.layout.layout_menu, null);
		initViews(rootView);
		// Registered against the activity, so it must be unregistered in onDestroy; otherwise the
		// receiver stays registered after the fragment is gone.
		initBroadcastReceiver();
		mCookie = UDiskMonitor.getInstance().attachListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Replays the current mount mode so the network row and firmware version are refreshed
		// each time the fragment becomes visible, not only when the mode changes.
		onMountModeChanged(UDiskConfig.getInstance().getMountMode());
		fillData();

		// ret stays 0, which hides the badge, when no MAC is known, no notify record exists, or
		// either version code is null; a positive compareVersion result shows it.
		int ret = 0;
		if (StaticVariate.mac != null && !StaticVariate.mac.equals("")) {
			NotifyBean mNotifyBean = NotifyDB.getInstance().getDiskNotify(
					StaticVariate.mac, StaticVariate.versionFlag);
			if (mNotifyBean!=null&&mNotifyBean.newFwVersionCode != null
					&& mNotifyBean.curFwVersionCode != null) {
				ret = UDiskMonitor.compareVersion(mNotifyBean.newFwVersionCode,
						mNotifyBean.curFwVersionCode);
			}
		}

		if (ret > 0) {
			iv_layout_new_tips.setVisibility(View.VISIBLE);
		} else {
			iv_layout_new_tips.setVisibility(View.GONE);
		}
	}

	private void fillData() {
		// Skips the update while the fragment is not attached to an activity.
		if (isAdded()) {
			String appVerShow = String.format(mActivity.getResources()
					.getString(R.string.DM_SetAc_App_Ver),
					AndroidConfig.getVersionName(mActivity));
			tv_set_app_ver.setText(appVerShow);
		}
	}

	private void initViews(View rootView) {
		tv_layout_menu_wifi_status = (TextView) rootView
				.findViewById(R.id.tv_layout_menu_wifi_status);
		tv_layout_menu_network_status = (TextView) rootView
				.findViewById(R.id.tv_layout_menu_network_status);
		tv_layout_menu_cur_devive_ssid = (TextView) rootView
				.findViewById(R.id.tv_layout_menu_cur_devive_ssid);
		tv_set_app_ver = (TextView) rootView.findViewById(R.id.tv_set_app_ver);
		tv_set_fw_ver = (TextView) rootView.findViewById(R.id.tv_set_fw_ver);
		iv_layout_menu_device_icon = (ImageView) rootView
				.findViewById(R.id.iv_layout_menu_device_icon);
		iv_layout_new_tips = (ImageView) rootView
				.findViewById(R.id.iv_layout_new_tips);
		rlyt_layout_menu_network = (RelativeLayout) rootView
				.findViewById(R.id.rlyt_layout_menu_network);
		rlyt_layout_menu_wifi = (RelativeLayout) rootView
				.findViewById(R.id.rlyt_layout_menu_wifi);
		rlyt_layout_menu_setting = (RelativeLayout) rootView
				.findViewById(R.id.rlyt_layout_menu_setting);
		// The device icon and the three rows all route to onClick, which dispatches on the view
		// id.
		iv_layout_menu_device_icon.setOnClickListener(this);
		rlyt_layout_menu_wifi.setOnClickListener(this);
		rlyt_layout_menu_network.setOnClickListener(this);
		rlyt_layout_menu_setting.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_menu_device_icon:
			// Starts a device scan before opening the selection dialog; the two extras mark this
			// as a manual selection rather than a direct connection.
			UDiskMonitor.getInstance().startScanDeviceNoChangeUI(true, true);
			Intent intent = new Intent(mActivity, Select_ActDialog.class);
			intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
			intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", true);
			mActivity.startActivity(intent);
			break;
		case R.id.rlyt_layout_menu_network:
			mActivity.startActivity(new Intent(mActivity,
					UDiskWiFiInternetSettingsActivity.class));
			// Records a statistics event each time the bridging settings screen is opened.
			DMStatistics.DMAS_Statistics(mActivity, "Set_Bridging");
			break;
		case R.id.rlyt_layout_menu_wifi:
			mActivity.startActivity(new Intent(mActivity,
					WiFiConnectActivity.class));
			break;
		case R.id.rlyt_layout_menu_setting:
			mActivity.startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The receiver and the monitor listener are released before super.onDestroy, while
		// mActivity and mCookie are still valid.
		mActivity.unregisterReceiver(mUpdateViewReciver);
		UDiskMonitor.getInstance().removeListener(mCookie);
		super.onDestroy();
	}

	private UpdateViewReciver mUpdateViewReciver;

	/**
	 * Receivers registered without a Handler run on the main thread, so onReceive can update views
	 * directly.
	 */
	class UpdateViewReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if (mAction
					.equals(ACTION_HIDISK_CONNECTION_SUCCESSFUL)) {
				String ssid = intent.getStringExtra("device_ssid");
				// The SSID comes from the "device_ssid" extra if it is non-blank. Otherwise the
				// phone's current Wi-Fi SSID is used, but only when BaseValue.Host contains the
				// fixed host string tested below. Failing both, "--" is shown. The replace strips
				// the quotes WifiInfo puts around UTF-8 SSIDs, so "\"Disk\"" becomes Disk.
				if (ssid != null && !ssid.trim().equals("")) {
					tv_layout_menu_cur_devive_ssid.setText(String.format(
							getString(R.string.DM_cur_connect_device), ssid));
				} else {
					WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if(wifiInfo!=null&&wifiInfo.getSSID()!=null&&BaseValue.Host.contains("192.168.222.254")){
						tv_layout_menu_cur_devive_ssid.setText(String.format(getString(R.string.DM_cur_connect_device), wifiInfo.getSSID().replace("\"", "")));
					}else{
						tv_layout_menu_cur_devive_ssid.setText(String.format(getString(R.string.DM_cur_connect_device), "--"));
					}
				}
			} else if (mAction.equals("ACTION_NO_HIDISK_DEVICE_DMHiDisk")
					|| mAction.equals("ACTION_DEVICE_CANNOT_CONN_DMHiDisk")) {
				// Losing the device clears the device text, the badge and the firmware version,
				// but leaves the Wi-Fi status as it is.
				resetUI();
			} else if (mAction.equals("action_wifi_connected_DMHiDisk")) {
				// The device icon is clickable only while Wi-Fi is connected; the disconnect
				// branch turns it off again.
				iv_layout_menu_device_icon.setClickable(true);
				String wifiSsid = intent.getStringExtra("wifi_ssid");
				tv_layout_menu_wifi_status.setText(wifiSsid);
			} else if (mAction
					.equals("ACTION_WIFI_DISCONNECTED_DMHiDisk")) {
				iv_layout_menu_device_icon.setClickable(false);
				tv_layout_menu_wifi_status
						.setText(getString(R.string.DM_Wi_FiSet_UnConnect));
				resetUI();
			} else if (mAction
					.equals("ACTION_SHOW_THE_NOTIFY_DMHiDisk")) {
				// Shows the badge straight away, without the version comparison done in onStart.
				iv_layout_new_tips.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initBroadcastReceiver() {
		mUpdateViewReciver = new UpdateViewReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HIDISK_CONNECTION_SUCCESSFUL);
		filter.addAction("ACTION_NO_HIDISK_DEVICE_DMHiDisk");
		filter.addAction("ACTION_DEVICE_CANNOT_CONN_DMHiDisk");
		filter.addAction("ACTION_WIFI_DISCONNECTED_DMHiDisk");
		filter.addAction("action_wifi_connected_DMHiDisk");
		filter.addAction("ACTION_SHOW_THE_NOTIFY_DMHiDisk");
		mActivity.registerReceiver(mUpdateViewReciver, filter);
	}

	/**
	 * Resets only the device-related views; the Wi-Fi and network status texts are left unchanged.
	 */
	private void resetUI() {
		tv_layout_menu_cur_devive_ssid
				.setText(getString(R.string.DM_no_device));
		iv_layout_new_tips.setVisibility(View.GONE);
		tv_set_fw_ver.setText("");
	}

	@Override
	public void onMountModeChanged(int mode) {
		// Mode 1 requests the web settings, which arrive later in getComplete, and enables the
		// network row. Any other mode disables the row and clears its status. runOnUiThread makes
		// the view changes safe whichever thread calls this listener method.
		if (mode == 1) {
			GetWebSettingTask mGetWebSettingTadk = new GetWebSettingTask(
					mActivity, this, null);
			// getComplete reads these three keys back through getRemoteAP, getVersion and
			// getGetDMClient.
			mGetWebSettingTadk.execute(new String[]{"RemoteAP", "Version",
					"GetDMClient"});
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rlyt_layout_menu_network.setEnabled(true);
				}
			});

		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rlyt_layout_menu_network.setEnabled(false);
					tv_layout_menu_network_status.setText("");
				}
			});
		}
	}

	@Override
	public void getComplete(GetWebSettingTask task, boolean ret,
			WebParameterManage mWebParameterManage) {
		// A failed request leaves every text as it was.
		if (ret) {
			RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
			if (mRemoteAP != null && isAdded()) {
				// Status "0" shows the upstream network's SSID. Otherwise the text is "wireless
				// closed" if GetDMClient.disabled is "1", and "unconnected" in every other case,
				// including a null GetDMClient.
				if (mRemoteAP.status.equals("0")) {
					tv_layout_menu_network_status.setText(mRemoteAP.ssid);
				} else {
					GetDMClient mGetDMClient = mWebParameterManage
							.getGetDMClient();
					if (mGetDMClient != null && mGetDMClient.disabled.equals("1")) {
						tv_layout_menu_network_status
								.setText(this
										.getString(R.string.DM_SetUI_Device_Wireless_Closed));
					} else {
						tv_layout_menu_network_status
								.setText(this
										.getString(R.string.DM_Wi_FiSet_UnConnect));
					}
				}
			}
			// The firmware version is formatted from the fw2 field; a null Version clears the
			// text.
			Version mVersion = mWebParameterManage.getVersion();
			if (mVersion != null) {
				if (isAdded()) {
					String fwVerShow = String.format(mActivity.getResources()
							.getString(R.string.DM_SetAc_FW_Ver), mVersion.fw2);
					tv_set_fw_ver.setText(fwVerShow);
				}
			} else {
				tv_set_fw_ver.setText("");
			}
		}

	}

}
