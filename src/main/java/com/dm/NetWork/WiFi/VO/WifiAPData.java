package com.dm.NetWork.WiFi.VO;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.Utils.AccessPointUtil;

/**
 * One access point of the phone's scan, with what the phone knows of it: whether it is on it,
 * whether it has it saved, and the password typed for it.
 */
public class WifiAPData {
    private ScanResult scanResult;
    private boolean connected;
    private boolean remember;
    private String password;

    public WifiAPData(ScanResult scanResult, boolean connected, boolean remember) {
        this.scanResult = scanResult;
        this.connected = connected;
        this.remember = remember;
    }

    public String getSSID() {
        return scanResult.SSID;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Saved on the phone: it joins without asking for the password. */
    public boolean getRemember() {
        return remember;
    }

    /** True unless the network is open. */
    public boolean getSecurity() {
        return AccessPointUtil.getSecurity(scanResult) != AccessPointUtil.SECURITY_NONE;
    }

    /** Signal bars, 0 to 3. */
    public int getLevel() {
        return WifiManager.calculateSignalLevel(scanResult.level, 4);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
