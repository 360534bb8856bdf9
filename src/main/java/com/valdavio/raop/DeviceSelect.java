package com.valdavio.raop;

import android.content.Context;
import android.content.Intent;

import com.norrolin.api.R;

import java.util.ArrayList;

public class DeviceSelect {

	private Context mContext;

	public DeviceSelect(Context context) {
		mContext = context;
		deviceSelectList = new ArrayList<DeviceInfo>();
		DeviceInfo mDeviceInfo = new DeviceInfo(mContext.getResources().getString(R.string.AirPlay_DeviceSelect_LocalHost), "127.0.0.1", mContext
				.getResources().getString(R.string.AirPlay_DeviceSelect_LocalHost), "", "", 0, "");
		// The local entry starts selected, so mCurDeviceInfo is never null after construction.
		mCurDeviceInfo = mDeviceInfo;
		deviceSelectList.add(mDeviceInfo);
		mCurDeviceSelectIndex = 0;
	}

	private int mCurDeviceSelectIndex;
	private DeviceInfo mCurDeviceInfo;
	private ArrayList<DeviceInfo> deviceSelectList;

	public DeviceInfo getCurDeviceInfo() {
		return mCurDeviceInfo;
	}

	/**
	 * A null argument returns -1 and changes nothing. Otherwise the first entry with an equal name
	 * is selected, and the stored object is the list's own entry. With [Local, Kitchen, Den],
	 * "Den" gives index 2, and a name no longer present gives index 0. A broadcast is always sent.
	 */
	public int setCurDeviceInfo(DeviceInfo mCurDeviceInfo) {
		if (mCurDeviceInfo == null) {
			return -1;
		} else {
			mCurDeviceSelectIndex = -1;
			for (int j = 0; j < deviceSelectList.size(); j++) {
				if (deviceSelectList.get(j).name.equals(mCurDeviceInfo.name)) {
					this.mCurDeviceInfo = deviceSelectList.get(j);
					mCurDeviceSelectIndex = j;
					break;
				}
			}
			if (mCurDeviceSelectIndex == -1) {
				this.mCurDeviceInfo = deviceSelectList.get(0);
				mCurDeviceSelectIndex = 0;
			}
			sendBroadcastDeviceChange();
			return 0;
		}
	}

	/**
	 * @param mCurDeviceInfo
	 * @param isSendBroadcast 是否发送设备切换广播
	 * @return
	 */
	public int setCurDeviceInfo(DeviceInfo mCurDeviceInfo, boolean isSendBroadcast) {
		// Same lookup and fallback as the one-argument overload. The broadcast is sent only when
		// isSendBroadcast is true.
		if (mCurDeviceInfo == null) {
			return -1;
		} else {
			mCurDeviceSelectIndex = -1;
			for (int j = 0; j < deviceSelectList.size(); j++) {
				if (deviceSelectList.get(j).name.equals(mCurDeviceInfo.name)) {
					this.mCurDeviceInfo = deviceSelectList.get(j);
					mCurDeviceSelectIndex = j;
					break;
				}
			}
			if (mCurDeviceSelectIndex == -1) {
				this.mCurDeviceInfo = deviceSelectList.get(0);
				mCurDeviceSelectIndex = 0;
			}

			if (isSendBroadcast) {
				sendBroadcastDeviceChange();
			}
			return 0;
		}
	}

	public void sendBroadcastDeviceChange() {
		Intent intent = new Intent();
		intent.setAction(DeviceScanService.ACTION_DEVICESCANSERVICE_CHANGEDEVICE);
		mContext.sendBroadcast(intent);
	}

	public int getCurDeviceIndex() {
		return mCurDeviceSelectIndex;
	}

	/**
	 * Builds a new list each call, so lists returned earlier by getDeviceList go stale. Each entry
	 * is a field-by-field copy, so later changes to the scanner's list do not reach this one.
	 */
	public void setDeviceList(ArrayList<DeviceInfo> mDeviceInfoList) {
		deviceSelectList = new ArrayList<DeviceInfo>();
		DeviceInfo mDeviceInfo = new DeviceInfo(mContext.getResources().getString(R.string.AirPlay_DeviceSelect_LocalHost), "127.0.0.1", mContext
				.getResources().getString(R.string.AirPlay_DeviceSelect_LocalHost), "", "", 0, "");
		deviceSelectList.add(mDeviceInfo);
		for (int i = 0; i < mDeviceInfoList.size(); i++) {
			DeviceInfo mDeviceInfo1 = new DeviceInfo(mDeviceInfoList.get(i).name, mDeviceInfoList.get(i).ipAddr, mDeviceInfoList.get(i).ssid,
					mDeviceInfoList.get(i).sport, mDeviceInfoList.get(i).mac, mDeviceInfoList.get(i).port, mDeviceInfoList.get(i).uid);
			deviceSelectList.add(mDeviceInfo1);
		}
		// Re-resolves the previous selection by name against the new list, so a vanished device
		// falls back to index 0. This step always broadcasts.
		mCurDeviceSelectIndex = -1;
		setCurDeviceInfo(mCurDeviceInfo);
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<DeviceInfo> getDeviceList() {
		return deviceSelectList;
	}
}
