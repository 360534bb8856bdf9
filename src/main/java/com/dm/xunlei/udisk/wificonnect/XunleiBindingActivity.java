/*
 * Shows the status of the device's remote download service. Each time the activity starts, it
 * shows a loading indicator and fetches the getsysinfo report from BaseValue.Host on a background
 * task. It then hides the indicator and writes the report into one text view, or an unavailable
 * message when the fetch failed.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.xunlei.XunLeiInfo;
import com.dm.baselib.BaseValue;

/**
 * Remote download: the state of the device's download service (its getsysinfo report) and the
 * account it is bound to.
 */
public class XunleiBindingActivity extends BaseActivity {
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dm_lib_wifi_xunlei_binding);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.DM_Xunlei_Title));
        tvStatus = (TextView) findViewById(R.id.dm_lib_wifi_xunlei_status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoading();
        // AsyncTask delivers the result on the main thread through onPostExecute, even if the
        // activity has stopped in the meantime.
        new AsyncTask<Void, Void, XunLeiInfo>() {
            @Override
            protected XunLeiInfo doInBackground(Void... params) {
                // A fresh WebParameterManage is built on every start and bound to the current
                // BaseValue.Host, so nothing is kept between starts.
                WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
                // Null stands for a failed request, and showStatus turns it into the unavailable
                // message.
                return mWebParameterManage.getXunleiParameterFromWeb("getsysinfo") ? mWebParameterManage.getXunLeiInfo() : null;
            }

            @Override
            protected void onPostExecute(XunLeiInfo info) {
                hideLoading();
                showStatus(info);
            }
        }.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void showStatus(XunLeiInfo info) {
        if (info == null) {
            tvStatus.setText(R.string.DM_Xunlei_Unavailable);
            return;
        }
        // The format string takes nine arguments in this order: five yes/no flags (result,
        // network, license, disk, binding), then the user name, activation key, version and box
        // name.
        tvStatus.setText(getString(R.string.DM_Xunlei_Status, yesNo(info.isResult()), yesNo(info.isIs_net_ok()),
                yesNo(info.isIs_license_ok()), yesNo(info.isIs_disk_ok()), yesNo(info.isIs_bind_ok()),
                info.getUser_name(), info.getBind_active_key(), info.getVersion(), info.getBox_name()));
    }

    /**
     * Maps a flag to the localized yes or no word.
     */
    private String yesNo(boolean b) {
        return getString(b ? R.string.DM_Xunlei_Yes : R.string.DM_Xunlei_No);
    }

    @Override
    public void setComplete(SetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage, int requestCode) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
