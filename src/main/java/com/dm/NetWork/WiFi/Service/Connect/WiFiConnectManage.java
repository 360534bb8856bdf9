package com.dm.NetWork.WiFi.Service.Connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;

/**
 * Switches the phone's Wi-Fi and follows a join until it ends.
 */
public class WiFiConnectManage {
    private static final int STEP = 200;
    private Context mContext;
    private WifiManager mWifiManager;
    private volatile boolean authenticationFailed;

    public WiFiConnectManage(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = NetWorkUtils.getWifiManager(mContext);
    }

    public static void closeWiFi(Context context) {
        NetWorkUtils.getWifiManager(context).setWifiEnabled(false);
    }

    /** Turns Wi-Fi on if it is off and waits up to timeout ms for it; true once it is on. */
    public boolean openWiFi(int timeout) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        try {
            for (int waited = 0; !mWifiManager.isWifiEnabled() && waited < timeout; waited += STEP) {
                Thread.sleep(STEP);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Waits up to timeout ms for the phone to be on ssid. The supplicant's authentication error
     * ends the wait at once, as does an interrupt (a timeout then).
     */
    public WifiConnectState waitForConnect(String ssid, int timeout) {
        authenticationFailed = false;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    authenticationFailed = true;
                }
            }
        };
        mContext.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        try {
            for (int waited = 0; waited < timeout; waited += STEP) {
                if (WiFiUtils.getWiFiConnectStateBySSID(mContext, ssid) == WiFiUtils.WiFiConnectState.CONNECTED) {
                    return WifiConnectState.CONNECTED;
                }
                if (authenticationFailed) {
                    return WifiConnectState.ERROR_AUTHENTICATING;
                }
                Thread.sleep(STEP);
            }
        } catch (InterruptedException e) {
        } finally {
            mContext.unregisterReceiver(receiver);
        }
        return WifiConnectState.ERROR_TIMEOUT;
    }
}
