/*
 * Asks the device, over its web settings, whether any storage is available to the phone, and
 * classifies the answer as ToPC, NotToPC or TimeOut. Checking() first requires Wi-Fi connected or
 * connecting to an access point whose BSSID DeviceMatch accepts, then reads the Storage parameter.
 * It keeps the last storage count between calls, so callers can read the two refresh flags to
 * learn whether the storage set changed since the previous call. Every call also stores its result
 * in mCurState.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;
import com.dm.baselib.BaseValue;

public class DeviceMountCheck {
    public ConnectState mCurState;
    public ConnectState mOldState;
    /**
     * Set when storage just went away: the previous call saw a nonzero count and this one sees
     * none.
     */
    public boolean toPCRefreshFlag;
    /**
     * Set when the number of storage sections differs from the previous call, including the first
     * appearance, e.g. 0 to 2.
     */
    public boolean toNotPCRefreshFlag;
    /**
     * Section count from the last NotToPC result; zeroed on ToPC and left alone on TimeOut.
     */
    private int mCurStorageCount;
    Context mContext;

    public DeviceMountCheck(Context mContext) {
        this.mContext = mContext;
        mCurState = ConnectState.TimeOut;
        mOldState = ConnectState.TimeOut;
        toPCRefreshFlag = false;
        toNotPCRefreshFlag = false;
        mCurStorageCount = 0;
    }

    public ConnectState Checking() {
        ConnectState mCurConnectState;
        try {
            ConnectivityManager mConn = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = mConn.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED
                    || wifi == NetworkInfo.State.CONNECTING) {
                String checkDevice = null;

                WifiManager mWifi = (WifiManager) (mContext
                        .getSystemService(mContext.WIFI_SERVICE));
                WifiInfo mWifiInfo = mWifi.getConnectionInfo();

                if (mWifiInfo.getBSSID() != null) {
                    checkDevice = mWifiInfo.getBSSID();
                    if (DeviceMatch.isDevice(checkDevice)) {
                        WebParameterManage mWebParameterManage = new WebParameterManage(
                                BaseValue.Host);
                        boolean ret = mWebParameterManage
                                .getParameterFromWeb("Storage");
                        if (ret) {
                            // An empty or missing list, or a null first entry, counts as no
                            // storage even if later entries exist.
                            if (mWebParameterManage.getStorageInfo().mStorageSectionList == null
                                    || mWebParameterManage.getStorageInfo().mStorageSectionList
                                    .size() == 0
                                    || mWebParameterManage.getStorageInfo().mStorageSectionList
                                    .get(0) == null) {
                                // Example: a previous count of 2 followed by an empty list sets
                                // toPCRefreshFlag, while 0 followed by an empty list leaves it
                                // false.
                                if (mCurStorageCount != 0) {
                                    toPCRefreshFlag = true;
                                } else {
                                    toPCRefreshFlag = false;
                                }
                                toNotPCRefreshFlag = false;
                                mCurStorageCount = 0;
                                mCurConnectState = ConnectState.ToPC;
                                mCurState = ConnectState.ToPC;
                                return mCurConnectState;
                            } else {
                                // Example: 0 then 2 sections sets toNotPCRefreshFlag; a following
                                // call that again sees 2 clears it.
                                if (mCurStorageCount != mWebParameterManage
                                        .getStorageInfo().mStorageSectionList
                                        .size()) {
                                    toNotPCRefreshFlag = true;
                                } else {
                                    toNotPCRefreshFlag = false;
                                }
                                toPCRefreshFlag = false;
                                mCurStorageCount = mWebParameterManage
                                        .getStorageInfo().mStorageSectionList
                                        .size();
                                mCurConnectState = ConnectState.NotToPC;
                                mCurState = ConnectState.NotToPC;
                                return mCurConnectState;
                            }
                        } else {
                            // A failed Storage request, a non-device access point, no BSSID, Wi-Fi
                            // off or any exception all give TimeOut without touching the flags or
                            // the stored count.
                            mCurConnectState = ConnectState.TimeOut;
                            mCurState = ConnectState.TimeOut;
                            return mCurConnectState;
                        }
                    } else {
                        mCurConnectState = ConnectState.TimeOut;
                        mCurState = ConnectState.TimeOut;
                        return mCurConnectState;
                    }
                } else {
                    mCurConnectState = ConnectState.TimeOut;
                    mCurState = ConnectState.TimeOut;
                    return mCurConnectState;
                }
            } else {
                mCurConnectState = ConnectState.TimeOut;
                mCurState = ConnectState.TimeOut;
                return mCurConnectState;
            }
        } catch (Exception e) {
            mCurConnectState = ConnectState.TimeOut;
            mCurState = ConnectState.TimeOut;
            return mCurConnectState;
        }
    }

    public enum ConnectState {
        ToPC, NotToPC, TimeOut
    }
}
