package com.dm.NetWork.WiFi.Service.Connect;

/**
 * Tells the disk's own access point by its BSSID, which starts with the maker's prefix.
 */
public class DeviceMatch {
    private static final String MAC_FLAG = "84:5d:d7";

    public static boolean isDevice(String bssid) {
        return bssid != null && bssid.toLowerCase().startsWith(MAC_FLAG);
    }
}
