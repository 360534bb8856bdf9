/*
 * Runs one network join as an AsyncTask. onPreExecute shows the wait dialog. The worker asks
 * WiFiUtils.connect to join, then lets WiFiConnectManage.waitForConnect poll for the outcome.
 * onPostExecute closes the dialog and hands the outcome to the listener. The task and its listener
 * are single-use, as with any AsyncTask.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.content.Context;
import android.os.AsyncTask;

import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.xunlei.udisk.Network.Dialog.WaitProgressDialog;

/**
 * Joins the phone to one network under a wait dialog and tells the listener how it ended.
 */
public class ConnectToAPAsyncTask extends AsyncTask<WifiAPData, Integer, WifiConnectState> {
    /**
     * In milliseconds. waitForConnect checks every 200 ms, so this allows up to 150 checks.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private Context mContext;
    private ConnectToAPAsyncTaskListener mListener;
    /**
     * May be null; every use checks it first.
     */
    private WaitProgressDialog mWaitProgressDialog;
    private WifiAPData mWifiAPData;

    public ConnectToAPAsyncTask(Context context, ConnectToAPAsyncTaskListener listener, WaitProgressDialog waitProgressDialog) {
        mContext = context;
        mListener = listener;
        mWaitProgressDialog = waitProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mWaitProgressDialog != null) {
            mWaitProgressDialog.show();
        }
    }

    @Override
    protected WifiConnectState doInBackground(WifiAPData... params) {
        // Only the first argument is used, so at least one must be given. It is kept in a field so
        // that onPostExecute can hand it back.
        mWifiAPData = params[0];
        // When the phone refuses the request, the task returns at once without waiting.
        if (!WiFiUtils.connect(mContext, mWifiAPData)) {
            return WifiConnectState.ERROR_CONFIGURATION;
        }
        return new WiFiConnectManage(mContext).waitForConnect(mWifiAPData.getSSID(), CONNECT_TIMEOUT);
    }

    /**
     * The three-argument onResult comes first; the two-argument one only when that returns false.
     */
    @Override
    protected void onPostExecute(WifiConnectState state) {
        dismissDialog();
        // Only CONNECTED counts as success. Timeout, authentication and configuration errors all
        // give false.
        boolean result = state == WifiConnectState.CONNECTED;
        if (mListener != null && !mListener.onResult(result, mWifiAPData, state)) {
            mListener.onResult(result, mWifiAPData);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    /**
     * The listener is cleared before cancelling, so no result is reported. cancel(true) interrupts
     * waitForConnect, and AsyncTask then calls onCancelled rather than onPostExecute.
     */
    public void destory() {
        mListener = null;
        cancel(true);
        dismissDialog();
    }

    /**
     * The isShowing check lets this run twice, from destory and again from onCancelled.
     */
    private void dismissDialog() {
        if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
            mWaitProgressDialog.dismiss();
        }
    }

    public interface ConnectToAPAsyncTaskListener {
        void onResult(boolean result, WifiAPData mWifiAPData);

        void onError(int count);

        boolean onResult(boolean result, WifiAPData mWifiAPData, WifiConnectState mWifiConnectState);
    }
}
