/*
 * Shows a settings screen with two rows, one for the device's own Wi-Fi network and one for the
 * network it takes the Internet from, and each row opens its own screen when tapped. Each time the
 * activity starts, onStart asks getParamsFromWeb for the SSID and RemoteAP parameters with this
 * activity as listener. getComplete then fills the two rows' summaries from the result, or shows
 * an error toast when the fetch failed.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;

/**
 * The device's Wi-Fi settings: its own network (name and password) and the network it takes
 * the Internet from. Each row shows what the device reports and opens its screen.
 */
public class UDiskWiFiSettingsActivity extends BaseActivity implements GetWebSettingTask.OnGetCompleteListener {
    private CustomButtonView1 cbvSSID;
    private CustomButtonView1 cbvInternet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so BaseActivity's onCreate already finds the
        // layout in place.
        setContentView(R.layout.dm_lib_wifi_settings);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.DM_SetUI_Device_Wifi_Settings));
        cbvSSID = (CustomButtonView1) findViewById(R.id.dm_lib_wifi_settings_ssid);
        cbvSSID.setTitle(getString(R.string.DM_SetUI_Device_Wifi));
        cbvSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UDiskWiFiSSIDSettingsActivity.class);
            }
        });
        cbvInternet = (CustomButtonView1) findViewById(R.id.dm_lib_wifi_settings_internet);
        cbvInternet.setTitle(getString(R.string.DM_Wi_FiSet_Section_Row_1));
        cbvInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UDiskWiFiInternetSettingsActivity.class);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and not only on creation, so the summaries are fetched again after
        // returning from either sub-screen.
        getParamsFromWeb(this, "SSID", "RemoteAP");
    }

    @Override
    public void getComplete(GetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage) {
        // On failure the summaries keep whatever they showed before; only the toast reports the
        // error.
        if (!result) {
            showErrorToast(ERROR_GETPARAMETER);
            return;
        }
        SSIDParameter ssid = mWebParameterManage.getSSIDParameter();
        RemoteAP remoteAP = mWebParameterManage.getRemoteAP();
        // A missing parameter blanks the summary instead of failing.
        cbvSSID.setSummary(ssid == null ? "" : ssid.name);
        // status "0": the device is on that network
        cbvInternet.setSummary(remoteAP == null || !"0".equals(remoteAP.status) ? "" : remoteAP.ssid);
    }

    /**
     * Empty, because this screen only reads settings and never starts a set task.
     */
    @Override
    public void setComplete(SetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage, int requestCode) {
    }

    /**
     * Empty, so any dialog click delivered to this activity is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
