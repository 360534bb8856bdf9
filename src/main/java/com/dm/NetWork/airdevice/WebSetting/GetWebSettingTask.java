/*
 * Fetches one or more named parameters from the device's web settings in an AsyncTask and hands
 * the result and the filled WebParameterManage to a listener. When a dialog is supplied, a helper
 * thread waits delayTime ms and then asks for it to be shown, so a fetch that finishes within a
 * second never flashes it. Showing and dismissing both go through publishProgress, so the dialog
 * is touched only in onProgressUpdate.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dm.baselib.BaseValue;

public class GetWebSettingTask extends AsyncTask<String, Integer, Boolean> {
    private WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
    private OnGetCompleteListener mOnGetCompleteListener;
    private Context mContext;
    private Dialog mProgressDialog;
    /**
     * Read on the UI thread in onProgressUpdate; onPostExecute clears it so a late show request
     * from the delay thread is ignored.
     */
    private boolean showDialog = true;
    private int delayTime = 1000;
    private Thread delayShowThread;

    public GetWebSettingTask(Context mContext, OnGetCompleteListener onGetCompleteListener, Dialog mProgressDialog) {
        this.mContext = mContext;
        this.mOnGetCompleteListener = onGetCompleteListener;
        this.mProgressDialog = mProgressDialog;
    }

    private boolean hasProgressBar() {
        return mProgressDialog != null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (hasProgressBar()) {
            try {
                // A positive value shows the dialog; zero or no value dismisses it.
                if (values.length > 0 && values[0] > 0) {
                    if (!mProgressDialog.isShowing() && showDialog)
                        mProgressDialog.show();
                } else {
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (hasProgressBar()) {
            showDialog = true;
            delayShowThread = new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(delayTime);
                        if (!mProgressDialog.isShowing()) {
                            publishProgress(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    super.run();
                }
            };
            delayShowThread.start();
        }
        boolean ret = false;
        // A null parameter array returns false without sending a request.
        if (params != null) {
            boolean isContainApList = false;
            // Any occurrence of "APList" among the names selects the overload that takes 20 as an
            // extra argument, the same value ScanApListService passes with APList.
            for (int i = 0; i < params.length; i++) {
                if ("APList".equals(params[i])) {
                    isContainApList = true;
                    break;
                }
            }

            if (isContainApList) {
                ret = mWebParameterManage.getParameterFromWeb(20, params);
            } else {
                ret = mWebParameterManage.getParameterFromWeb(params);
            }

        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (hasProgressBar()) {
            showDialog = false;
            try {
                // Interrupting stops the delay thread if it is still sleeping, so it never asks
                // for the dialog.
                delayShowThread.interrupt();
            } catch (Exception e) {

            }
            if (mProgressDialog.isShowing())
                publishProgress(0);
        }
        if (mOnGetCompleteListener != null) {
            // Called after the dialog handling, passing this task so one listener can tell several
            // tasks apart.
            mOnGetCompleteListener.getComplete(this, result, mWebParameterManage);
        }
        super.onPostExecute(result);
    }

    public interface OnGetCompleteListener {
        void getComplete(GetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage);
    }
}
