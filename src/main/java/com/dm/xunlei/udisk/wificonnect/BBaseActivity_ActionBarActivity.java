/*
 * Gives ActionBarActivity screens the same resume hook, running the background-connection check
 * first and only then the support library's onResume.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.support.v7.app.ActionBarActivity;

import com.dm.xunlei.udisk.Network.Util.ToForeGroundUtil;

/**
 * ActionBarActivity基类,在onResume时调用ToForeGroundUtil.toastToScanDevice
 * 
 */
public class BBaseActivity_ActionBarActivity extends ActionBarActivity {
    @Override
    protected void onResume() {
        ToForeGroundUtil.toastToScanDevice(this);
        super.onResume();
    }
}
