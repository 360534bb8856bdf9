package com.dm.NetWork;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi as the settings screens see it.
 */
public class NetWorkUtils {

    /**
     * The SSID of the network the phone is on, without the quotes WifiInfo puts round it; null
     * when it is on none.
     */
    public static String getGatewaySSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.length() == 0 || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("0x")) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWiFiOpen(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
