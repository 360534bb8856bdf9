/*
 * Pushes the phone's current time and time zone to the device's web settings. It does so only when
 * Wi-Fi is connected or connecting and DeviceMatch recognises the access point's BSSID as a
 * device. Sync() returns true only when setTime succeeds; every other path returns false,
 * including any exception such as a missing Wi-Fi NetworkInfo.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.baselib.BaseValue;

public class DateSync {
    Context mContext;
    public DateSync(Context mContext){
        this.mContext = mContext;
    }
    public boolean Sync(){
        boolean mCurCheckDevice = true;
        try{
            ConnectivityManager mConn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
                String checkDevice = null;

                WifiManager mWifi = (WifiManager)(mContext.getSystemService(mContext.WIFI_SERVICE));
                WifiInfo mWifiInfo = mWifi.getConnectionInfo();

                // A null BSSID means no access point is associated, so there is no device to set.
                if(mWifiInfo.getBSSID() != null){
                    checkDevice = mWifiInfo.getBSSID();
                    if(DeviceMatch.isDevice(checkDevice)){
                        WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
                        long curTime = System.currentTimeMillis();
                        // Both the time and the zone string come from the same millisecond
                        // reading, so they describe one instant.
                        Time mTime = new Time(Time.changeFileTime(curTime),Time.getZoneString(curTime));
                        boolean ret = mWebParameterManage.setTime(mTime);
                        if(ret){
                            mCurCheckDevice = true;
                        }else{
                            mCurCheckDevice = false;
                        }
                    }else{
                        mCurCheckDevice = false;
                    }
                }else{
                    mCurCheckDevice = false;
                }
            }else{
                mCurCheckDevice = false;
            }
        }catch(Exception e){
            mCurCheckDevice = false;
        }
        return mCurCheckDevice;
    }
}
