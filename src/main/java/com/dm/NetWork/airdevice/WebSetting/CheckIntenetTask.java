/*
 * Watches the phone move off the current Wi-Fi network and back onto the device network named by
 * the given SSID, then confirms through the device's web settings that the device has joined the
 * requested remote AP. The constructor only builds the worker thread through check(); start() runs
 * it and stop() ends it through the thread's destroy(). The worker is a three-state loop polled
 * every 500 ms. ToDisconnect waits for the phone's SSID to change, DisConnected finds the device
 * network and asks to reconnect, and Connected queries the RemoteAP parameter. Success is reported
 * as onResult(true, CONNECTED).
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.util.Log;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.utils.android.log.L;
import com.dm.baselib.BaseValue;

import java.io.IOException;

public class CheckIntenetTask {
    private Context context;
    /**
     * SSID of the device network the phone is expected to return to.
     */
    private String curSSID;
    /**
     * Target AP; success requires the device's reported RemoteAP ssid to match this one's.
     */
    private RemoteAP connectRemoteAp;
    private StoppableThread checkConnectThread;
    private CheckIntenetTaskListener checkIntenetTaskListener;

    public CheckIntenetTask(Context context, String ssid, RemoteAP connectRemoteAp, CheckIntenetTaskListener checkIntenetTaskListener) {
        this.context = context;
        this.curSSID = ssid;
        this.connectRemoteAp = connectRemoteAp;
        this.checkIntenetTaskListener = checkIntenetTaskListener;
        check();
    }

    private boolean check() {

        // Built here but not started, so start() must follow construction; the thread holds its
        // own WebParameterManage so destroy() can abort that thread's request.
        checkConnectThread = new StoppableThread() {
            private static final String TAG = "checkConnectThread";
            WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
            private volatile boolean isRun;

            // Returns whether the device reports status "0" for the same ssid as the target. A
            // failed request or a missing RemoteAP throws IOException instead of returning false,
            // so callers can tell an unreachable device from one not yet connected.
            private boolean isConnectedRemoteAP(RemoteAP connectRemoteAp) throws IOException {
                boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                if (ret) {
                    RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                    if (mRemoteAP != null) {
                        return mRemoteAP.status.equals("0") && mRemoteAP.ssid.equals(connectRemoteAp.ssid);
                    }
                }
                throw new IOException();
            }

            // On a match, waits 4 s before reporting success and clears isRun so the loop ends
            // after the current pass; an interrupt during the wait restores the interrupt flag and
            // reports nothing.
            private boolean checkRemoteAP() throws IOException {
                if (isConnectedRemoteAP(connectRemoteAp)) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    if (checkIntenetTaskListener != null) {
                        checkIntenetTaskListener.onResult(true, Detail.CONNECTED);
                    }
                    isRun = false;
                    return true;
                }
                return false;
            }

            @Override
            public void run() {
                // Starts in ToDisconnect: the phone is expected to leave the device network while
                // the device switches to the remote AP.
                CheckState mCheckState = CheckState.ToDisconnect;
                isRun = true;
                new WiFiConnectManage(context);
                while (isRun) {
                    String ssid = NetWorkUtils.getGatewaySSID(context);
                    Log.d(TAG, "mCheckState = " + mCheckState);
                    Log.d(TAG, "ssid = " + ssid + "; curSSID = " + curSSID);
                    // A null SSID moves to DisConnected from any state; a changed SSID does so
                    // only while still in ToDisconnect. An unchanged SSID in ToDisconnect matches
                    // none of the branches and falls through to the RemoteAP poll below.
                    if (ssid == null || mCheckState == CheckState.ToDisconnect && !ssid.equals(curSSID)) {
                        mCheckState = CheckState.DisConnected;
                    } else if (mCheckState == CheckState.DisConnected) {
                        // Acts only once the device network shows up in a scan; until then the
                        // loop just waits another 500 ms.
                        WifiAPData mWifiAPData = WiFiUtils
                                .findDevice(context, curSSID);
                        Log.d(TAG, "mWifiAPData = " + mWifiAPData);
                        if (mWifiAPData != null) {
                            WiFiUtils.WiFiConnectState mWiFiConnectState = WiFiUtils
                                    .getWiFiConnectStateBySSID(context, curSSID);
                            Log.d(TAG, "mWiFiConnectState = " + mWiFiConnectState);
                            // Once connected, waits 2 s before querying, and on an IOException
                            // tries once more after another 2 s; later passes in Connected keep
                            // querying.
                            if (mWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                                mCheckState = CheckState.Connected;
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    checkRemoteAP();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    try {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                        checkRemoteAP();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                // Not yet connected: sends a connect request and relies on a later
                                // pass to see the connection.
                                boolean ret = WiFiUtils.connect(context, mWifiAPData);
                                if (ret) {
                                    Log.d(TAG, "请求连接发送成功 = " + mWifiAPData.getSSID());
                                } else {
                                    Log.d(TAG, "请求连接发送失败 = " + mWifiAPData.getSSID());
                                }
                            }
                        }
                    } else if (mCheckState == CheckState.Connected) {
                        try {
                            checkRemoteAP();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // While the phone still sits on the device network, the device may already
                    // report the target AP as joined; that also ends the task with success after 4
                    // s, returning directly from run().
                    if (mCheckState == CheckState.ToDisconnect) {
                        boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                        if (ret) {
                            RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                            if (mRemoteAP != null) {
                                L.d(this, mRemoteAP + "");
                                if (mRemoteAP.status.equals("0")
                                        && connectRemoteAp.ssid.equals(mRemoteAP.ssid)) {
                                    try {
                                        Thread.sleep(4000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                        return;
                                    }
                                    if (checkIntenetTaskListener != null) {
                                        checkIntenetTaskListener.onResult(true, Detail.CONNECTED);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    try {
                        // An interrupt from destroy() ends this wait early, and the isRun test
                        // then exits the loop.
                        sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                isRun = false;
                super.run();
            }

            // StoppableThread declares destroy(), so stop() reaches this version through the field.
            // The interrupt cuts any sleep short and abort cancels an in-flight request.
            public void destroy() {
                try {
                    isRun = false;
                    this.interrupt();
                    mWebParameterManage.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return false;
    }

    public void start() {
        if (checkConnectThread != null) {
            checkConnectThread.start();
        }
    }

    public void stop() {
        if (checkConnectThread != null) {
            // The field is cleared after stopping, so a later start() does nothing.
            checkConnectThread.destroy();
            checkConnectThread = null;
        }
    }

    /** Lets stop() call the thread's own destroy(): Java 11 and later have no Thread.destroy(). */
    private abstract static class StoppableThread extends Thread {
        public abstract void destroy();
    }

    public interface CheckIntenetTaskListener {
        void onResult(boolean isSuccess, Detail detail);
    }

    /**
     * Progress of the watch loop; only the worker thread reads and changes it.
     */
    private enum CheckState {
        ToDisconnect, DisConnected, Connected
    }

    public enum Detail {
        CONNECTED, ERROR_TIMEOUT, ERROR_PASSWORD
    }

}
