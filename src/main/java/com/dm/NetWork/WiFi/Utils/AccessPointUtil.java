/*
 * Maps a scan result's capabilities text to one of four security kinds, and to a label for
 * display. Null capabilities count as an open network.
 */
package com.dm.NetWork.WiFi.Utils;

import android.net.wifi.ScanResult;

/**
 * The security of an access point, read from the capabilities of its scan result.
 */
public class AccessPointUtil {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public static int getSecurity(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        // WEP is tested first. PSK and SAE both give SECURITY_PSK, so "[WPA2-PSK-CCMP][ESS]" gives
        // PSK and "[WPA2-EAP-CCMP]" gives EAP.
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public static String getSecurityStr(ScanResult result) {
        switch (getSecurity(result)) {
            case SECURITY_WEP:
                return "WEP";
            case SECURITY_PSK:
                return "WPA/WPA2 PSK";
            case SECURITY_EAP:
                return "802.1x EAP";
            default:
                return "None";
        }
    }
}
