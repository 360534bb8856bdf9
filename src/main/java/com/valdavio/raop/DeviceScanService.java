/*
 * Background service that keeps the shared GlobalFiled.mDeviceScan alive only while Wi-Fi is
 * usable. onCreate registers a receiver and starts a thread that checks Wi-Fi once a second. The
 * thread creates the scanner when the check returns 0 and destroys it otherwise. When the address
 * changes, the check itself destroys the old scanner, so the same pass recreates it on the new
 * address. Init and destroy are synchronized because both the polling thread and the broadcast
 * receiver call them. onDestroy stops the loop, unregisters the receiver and tears the scanner
 * down.
 */
package com.valdavio.raop;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.Formatter;

import com.norlerix.GlobalFiled;

public class DeviceScanService extends Service implements Runnable {

	Context mContext;
	private Intent mIntent;

	private static final String TAG = "DeviceScanService";

	/**
	 * The first two actions are received by this service. CHANGEDEVICE is the one it and
	 * DeviceSelect broadcast.
	 */
	public static final String ACTION_DEVICESCANSERVICE_PICKDEVICE = "action.devicescanservice.pickdevice";
	public static final String ACTION_DEVICESCANSERVICE_AIRDEVICE_CHANGENAME = "action.devicescanservice.airdevice.changename";
	public static final String ACTION_DEVICESCANSERVICE_CHANGEDEVICE = "action.devicescansetvice.changedevice";// 更换设备时内容
																												
	IntentFilter filterForUpdate;
	private String curBSSID = null;

	UpdateFileReciver mUpdateFileReciver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = getBaseContext();
		filterForUpdate = new IntentFilter();
		filterForUpdate.addAction(ACTION_DEVICESCANSERVICE_PICKDEVICE);
		filterForUpdate.addAction(ACTION_DEVICESCANSERVICE_AIRDEVICE_CHANGENAME);
		if (mUpdateFileReciver == null)
			mUpdateFileReciver = new UpdateFileReciver();
		registerReceiver(mUpdateFileReciver, filterForUpdate);
		// Set before the thread starts so the run loop is entered.
		servicThreadFlag = true;
		new Thread(this).start();

		super.onCreate();
	}

	// deviceScan按需创建
	synchronized void deviceInfoInit() {
		// Checking the flag stops a late receiver or loop call from recreating the scanner after
		// onDestroy has cleared it.
		if (servicThreadFlag && GlobalFiled.mDeviceScan == null) {
			GlobalFiled.mDeviceScan = new DeviceScan(getBaseContext());
		}
	}

	// deviceScan按需删除
	synchronized void deviceInfodestroy() {
		// The device-change broadcast goes out only when a scanner actually existed.
		if (GlobalFiled.mDeviceScan != null) {
			GlobalFiled.mDeviceScan.destroy();
			GlobalFiled.mDeviceScan = null;
			sendBroadcastDeviceChange();
		}
	}

	public void sendBroadcastDeviceChange() {
		Intent intent = new Intent();
		intent.setAction(ACTION_DEVICESCANSERVICE_CHANGEDEVICE);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Cleared first so the polling loop exits after its current sleep and deviceInfoInit
		// refuses to build a new scanner.
		servicThreadFlag = false;
		if (mUpdateFileReciver != null) {
			unregisterReceiver(mUpdateFileReciver);

		}

		deviceInfodestroy();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	private int isWiFiConnection() {
		try {
			int result = 1;
			// 获取wifi连接状态
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// A null NetworkInfo makes getState throw, which the catch turns into 2.
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mWifi = networkInfo.getState();
			if (mWifi == null) {
				return result;
			} else if (mWifi == NetworkInfo.State.CONNECTED || mWifi == NetworkInfo.State.CONNECTING) {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiManager.getConnectionInfo();
				String mIp = getLocalIpAddress(mContext);
				if (mIp != null) {
					if (GlobalFiled.mDeviceScan == null || mIp.equals(GlobalFiled.mDeviceScan.mCurIPAddr)) {
						result = 0;

					} else {
						result = 0;

						deviceInfodestroy();

					}

				} else {
					result = 3;
				}

			} else {
				result = 2;
			}
			return result;
		} catch (Exception e) {
			return 2;
		}

	}

	public String getLocalIpAddress(Context ctx) {
		String ipAddress = null;
		try {
			WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
			wifi_service.getConnectionInfo();

			ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mIntent = intent;
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Volatile so that writes from onCreate and onDestroy on the main thread are seen by the
	 * polling thread.
	 */
	volatile boolean servicThreadFlag = true;

	class UpdateFileReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String maction = intent.getAction();
			if (maction.equals(ACTION_DEVICESCANSERVICE_PICKDEVICE)) {

			} else if (maction.equals(ACTION_DEVICESCANSERVICE_AIRDEVICE_CHANGENAME)) {

				deviceInfodestroy();
				deviceInfoInit();
			}

		}

	}

	@Override
	public void run() {
		while (servicThreadFlag) {
			if (isWiFiConnection() == 0) {
				deviceInfoInit();
			} else {
				curBSSID = null;
				deviceInfodestroy();
			}
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
