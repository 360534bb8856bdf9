/*
 * Reads the settings again on every onStart, so returning to the screen shows fresh values.
 * getComplete fills the fields and keeps the result in mSSIDParameter, or hides save when the read
 * fails. save checks the input, builds a new SSIDParameter, compares it with mSSIDParameter and
 * sends it, and setComplete then shows a 30-second restart wait. save dereferences mSSIDParameter,
 * so it must run only after a read has stored a result.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

/**
 * The device's own Wi-Fi: its name, whether it has a password, and the password. Read with SSID;
 * a change is sent as a set of SSID, after which the device restarts its Wi-Fi and the phone has
 * to join the network anew.
 */
public class UDiskWiFiSSIDSettingsActivity extends BaseActivity implements GetWebSettingTask.OnGetCompleteListener {
    private static final String ENCRYPT_NONE = "NONE";
    private static final String ENCRYPT_DEFAULT = "WPA2PSK";
    private EditTextButtonView etbvName;
    private EditTextButtonView etbvPassword;
    private CustomButtonView1 cbvEncrypt;
    private SSIDParameter mSSIDParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dm_lib_wifi_ssid_setting);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.DM_SetUI_Device_Wifi));
        etbvName = (EditTextButtonView) findViewById(R.id.dm_lib_wifi_ssid_name);
        // Caps the name at 32 characters, the SSID length limit.
        etbvName.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        etbvPassword = (EditTextButtonView) findViewById(R.id.dm_lib_wifi_ssid_password);
        // WPA passphrases have 8 to 63 characters
        etbvPassword.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(63)});
        cbvEncrypt = (CustomButtonView1) findViewById(R.id.dm_lib_wifi_ssid_encrypt);
        cbvEncrypt.setToToogle();
        cbvEncrypt.setTitle(getString(R.string.DM_SetUI_Encrypt));
        cbvEncrypt.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
            @Override
            public void onClick(boolean is_on) {
                // setEnabled does not pass down to children, so both the wrapper and its inner
                // field are switched.
                etbvPassword.setEnabled(is_on);
                etbvPassword.getEditTextView().setEnabled(is_on);
            }
        });
        getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getParamsFromWeb(this, "SSID");
    }

    @Override
    public void getComplete(GetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage) {
        // A failed read and a null result both leave mSSIDParameter null.
        mSSIDParameter = result ? mWebParameterManage.getSSIDParameter() : null;
        if (mSSIDParameter == null) {
            hideSaveButton();
            showErrorToast(ERROR_GETPARAMETER);
            return;
        }
        etbvName.getEditTextView().setText(mSSIDParameter.name);
        etbvPassword.getEditTextView().setText(mSSIDParameter.password);
        // Any encrypt value other than NONE shows encryption as on.
        cbvEncrypt.setToogleState(!ENCRYPT_NONE.equals(mSSIDParameter.encrypt), true);
        showSaveButton();
    }

    /**
     * An empty name, or a password under 8 characters while the network has one, is refused
     * here; so is a change that changes nothing.
     */
    private void save() {
        // The name is trimmed, so a name of only spaces counts as empty; the password is not
        // trimmed, so spaces in it count.
        String name = etbvName.getContentText().trim();
        String password = etbvPassword.getContentText();
        boolean encrypt = cbvEncrypt.isToogle_on();
        if (name.length() == 0) {
            showErrorToast(ERROR_SSID);
            return;
        }
        // With encryption off the password's length is not checked, since it is sent empty.
        if (encrypt && password.length() < 8) {
            showErrorToast(ERROR_PASSWORD_TOOSHORT);
            return;
        }
        SSIDParameter p = new SSIDParameter();
        p.name = name;
        // Off gives NONE; on, over a device that reported NONE, picks WPA2PSK; on, over any other
        // mode, keeps that mode, so WPA2PSK stays WPA2PSK.
        p.encrypt = !encrypt ? ENCRYPT_NONE : ENCRYPT_NONE.equals(mSSIDParameter.encrypt) ? ENCRYPT_DEFAULT : mSSIDParameter.encrypt;
        p.password = encrypt ? password : "";
        // With encryption off the password is left out of the comparison, so only the name and
        // mode count.
        if (p.name.equals(mSSIDParameter.name) && p.encrypt.equals(mSSIDParameter.encrypt)
                && (!encrypt || p.password.equals(mSSIDParameter.password))) {
            showErrorToast(ERROR_NOT_CHANGED);
            return;
        }
        showLoading();
        SetParamsToWeb(p, REQUESTCODE_SSID);
    }

    @Override
    public void setComplete(SetWebSettingTask task, boolean result, WebParameterManage mWebParameterManage, int requestCode) {
        // The loading view is hidden whatever the result.
        hideLoading();
        if (result) {
            // Passes the device's answer and a 30-second count to the restart wait.
            showWaitRestartDialog(mWebParameterManage.getReturn(), 30);
        } else {
            // The save button comes back so the user can try again.
            showSaveButton();
            showErrorToast(ERROR_GETPARAMETER);
        }
    }

    /** The device has restarted its Wi-Fi under the new name: the phone joins it again. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        showToast(INFO_CONNECT_WIFI);
        gotoWiFiConnectActivity();
    }
}
