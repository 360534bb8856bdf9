/*
 * Gives FragmentActivity screens the same resume hook; the background-connection check runs before
 * super.onResume, ahead of the framework's resume work.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.support.v4.app.FragmentActivity;

import com.dm.xunlei.udisk.Network.Util.ToForeGroundUtil;

/**
 * FragmentActivity基类,在onResume时调用ToForeGroundUtil.toastToScanDevice
 * 
 */
public class BBaseActivity_FragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        ToForeGroundUtil.toastToScanDevice(this);
        super.onResume();
    }
}
