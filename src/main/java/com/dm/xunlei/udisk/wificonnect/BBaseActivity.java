/*
 * A plain Activity parent whose resume hook runs the background-connection check first, before the
 * framework's own onResume work.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;

import com.dm.xunlei.udisk.Network.Util.ToForeGroundUtil;

/**
 * Activity基类,在onResume时调用ToForeGroundUtil.toastToScanDevice
 * 
 */
public class BBaseActivity extends Activity {
    @Override
    protected void onResume() {
        ToForeGroundUtil.toastToScanDevice(this);
        super.onResume();
    }
}
