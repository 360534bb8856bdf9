package com.dm.NetWork.WiFi.Utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's networks over WifiManager: the scan as WifiAPData, joining, forgetting and the
 * state of a network.
 */
public class WiFiUtils {

    public enum WiFiConnectState {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    /**
     * The scan as the screens list it. skipHidden leaves out networks without a name.
     */
    public static List<WifiAPData> getWifiListData(Context context, List<ScanResult> list, boolean skipHidden) {
        String curSSID = NetWorkUtils.getGatewaySSID(context);
        List<WifiAPData> res = new ArrayList<WifiAPData>();
        for (ScanResult result : list) {
            if (skipHidden && TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            res.add(new WifiAPData(result, TextUtils.equals(result.SSID, curSSID), getConfiguration(context, result.SSID) != null));
        }
        return res;
    }

    /** The network of this name in the phone's last scan, or null. */
    public static WifiAPData findDevice(Context context, String ssid) {
        List<ScanResult> results = NetWorkUtils.getWifiManager(context).getScanResults();
        if (results != null && ssid != null) {
            for (WifiAPData data : getWifiListData(context, results, true)) {
                if (ssid.equals(data.getSSID())) {
                    return data;
                }
            }
        }
        return null;
    }

    public static WiFiConnectState getWiFiConnectStateBySSID(Context context, String ssid) {
        WifiInfo info = NetWorkUtils.getWifiManager(context).getConnectionInfo();
        if (ssid == null || !ssid.equals(NetWorkUtils.getGatewaySSID(context))) {
            return WiFiConnectState.DISCONNECTED;
        }
        return info.getSupplicantState() == SupplicantState.COMPLETED ? WiFiConnectState.CONNECTED : WiFiConnectState.CONNECTING;
    }

    /** Open networks and saved ones are joined without asking for a password. */
    public static boolean checkWiFiAPDataPassword(WifiAPData data) {
        return !data.getSecurity() || data.getRemember();
    }

    /**
     * Asks the phone to join the network: with the saved configuration when no password was
     * typed, else with a new one holding the password. True when the request was taken.
     */
    public static boolean connect(Context context, WifiAPData data) {
        WifiManager wifi = NetWorkUtils.getWifiManager(context);
        WifiConfiguration config = getConfiguration(context, data.getSSID());
        int networkId;
        if (config != null && data.getPassword() == null) {
            networkId = config.networkId;
        } else {
            if (config != null) {
                wifi.removeNetwork(config.networkId);
            }
            networkId = wifi.addNetwork(createConfiguration(data));
        }
        if (networkId == -1 || !wifi.enableNetwork(networkId, true)) {
            return false;
        }
        // enabling it with the others disabled makes the phone join it
        wifi.saveConfiguration();
        return true;
    }

    /** Removes every saved configuration of the network. */
    public static void forget(Context context, WifiAPData data) {
        WifiManager wifi = NetWorkUtils.getWifiManager(context);
        WifiConfiguration config = getConfiguration(context, data.getSSID());
        // one removal per pass, until none is left or one fails
        while (config != null && wifi.removeNetwork(config.networkId)) {
            config = getConfiguration(context, data.getSSID());
        }
        wifi.saveConfiguration();
    }

    private static WifiConfiguration getConfiguration(Context context, String ssid) {
        List<WifiConfiguration> configs = NetWorkUtils.getWifiManager(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quote(ssid).equals(config.SSID) || TextUtils.equals(ssid, config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private static WifiConfiguration createConfiguration(WifiAPData data) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(data.getSSID());
        switch (AccessPointUtil.getSecurity(data.getScanResult())) {
            case AccessPointUtil.SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case AccessPointUtil.SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.wepKeys[0] = quote(data.getPassword());
                config.wepTxKeyIndex = 0;
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = quote(data.getPassword());
                break;
        }
        return config;
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }
}
