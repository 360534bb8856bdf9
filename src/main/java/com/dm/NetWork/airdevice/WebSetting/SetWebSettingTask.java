/*
 * Sends parameters to the device's web settings through WebParameterManage.setParameterToWeb on an
 * AsyncTask background thread, and reports the outcome to a listener on the UI thread. The request
 * code given at construction is returned with the result so one listener can tell several tasks
 * apart.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.os.AsyncTask;

import com.dm.baselib.BaseValue;

public class SetWebSettingTask extends AsyncTask<Object, Integer, Boolean> {
    private WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
    private OnSetCompleteListener mOnSetCompleteListener;
    private Context mContext;
    private int mRequestCode;

    public SetWebSettingTask(Context mContext, OnSetCompleteListener onSetCompleteListener, int mRequestCode) {
        this.mContext = mContext;
        this.mOnSetCompleteListener = onSetCompleteListener;
        this.mRequestCode = mRequestCode;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean ret = false;
        // A null argument array skips the request and reports false.
        if (params != null) {
            ret = mWebParameterManage.setParameterToWeb(params);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mOnSetCompleteListener != null) {
            mOnSetCompleteListener.setComplete(this, result, mWebParameterManage, mRequestCode);
        }
        super.onPostExecute(result);
    }

    public interface OnSetCompleteListener {
        void setComplete(SetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage, int mRequestCode);
    }
}
