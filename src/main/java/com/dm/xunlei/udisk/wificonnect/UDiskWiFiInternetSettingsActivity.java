/*
 * Lists the Wi-Fi networks that a connected device can see and lets the user join, forget or add
 * one, or switch the device's Wi-Fi client function on and off. On each start it reads the
 * device's "GetDMClient" and "AddNetwork" settings, which decide whether the on/off toggle and the
 * "add network" footer appear and whether a scan runs. Scans go through one ScanApListService at a
 * time, and their callbacks fill the list and the connected-network row. Each change is sent with
 * SetParamsToWeb and a numeric request code, and setComplete switches on that code to refresh the
 * list or show an error. After a connect or a disable, the dialog callback in onClick compares the
 * phone's gateway SSID with the one saved before the change to decide between rescanning and
 * closing.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.airdevice.ScanApList.ScanApListService;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AddNetwork;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ForgetWifiInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SetDMClient;
import com.dm.xunlei.udisk.Network.Adapter.APListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGetCompleteListener so that the settings read in onStart arrive in getComplete;
 * setComplete and onClick(DialogInterface, int) are the other two entry points for asynchronous
 * results.
 */
public class UDiskWiFiInternetSettingsActivity extends BaseActivity implements GetWebSettingTask.OnGetCompleteListener {
    /**
     * Name of the private preferences file that holds the last SSID typed into the add-network
     * dialog.
     */
    private static final String KEY_PREFERENCE = "ADD_HIDE_NETWORK";
    private static final String KEY_SSID = "SSID";
    private TextView tvDavInfoMessage;
    private TextView tvPromptMessage;
    private TextView tvErrorMessage;
    private ListView apListView;
    private View failedView;
    private View successedView;
    private ImageView ibRefresh;

    /**
     * Set by showConnectedSsid from each scan result; the connected-network row reads it to open
     * the forget dialog, and does nothing while it is null.
     */
    private RemoteAP mRemoteAPConnected;// 返回的链接wifi

    private APListAdapter mAPListAdapter;
    /**
     * Defaults to true and is passed unchanged to every ScanApListService that StartScanTask
     * creates.
     */
    private boolean onlyDeviceScan; // 标识只扫硬件的
    private ScanApListService mScanApListService;

    private CustomButtonView1 cbv_top;
    /**
     * Used to post view updates from the scan callbacks; the Handler is created as a field, so it
     * is bound to the thread that builds the activity.
     */
    Handler mHandler = new Handler();
    private Dialog promptDialog;

    public static final String PARAMETER_SCAN_FALG = "ScanFlag";
    private Dialog adPassword;
    private Button okButton;
    private RemoteAP connectRemoteAp;
    private EditTextButtonView mETBV = null;
    /**
     * The only message code that dialogHandler acts on; any other code is ignored.
     */
    private static final int showUpKeyBoard = 0;
    private Handler dialogHandler;
    /**
     * Gateway SSID the phone had just before a connect or disable request; onClick compares it
     * with the current one to tell whether the phone lost the device's network.
     */
    private String curRequestSSID;
    private Dialog addNetWorkDialog;
    LinearLayout footView;
    /**
     * List position of the AP being forgotten, so that the request-code 20 result can mark that
     * row; -1 means no position has been set.
     */
    private int fogetPosition = -1;
    RelativeLayout rlyt_wifi_connected_name;
    private TextView tv_connected_name;
    private ImageView wifi_rssi_icon;
    /**
     * Four icons indexed by signal level 0 to 3, used for encrypted networks; ic_wifi_signal below
     * is the same for open ones, so both arrays must keep the same length as the level count
     * passed to calculateSignalLevel.
     */
    private int[] ic_wifi_lock_signal = {
            R.drawable.dm_lib_wifi_ic_lock_signal_0,
            R.drawable.dm_lib_wifi_ic_lock_signal_1,
            R.drawable.dm_lib_wifi_ic_lock_signal_2,
            R.drawable.dm_lib_wifi_ic_lock_signal_3 };
    private int[] ic_wifi_signal = { R.drawable.dm_lib_wifi_ic_signal_0,
            R.drawable.dm_lib_wifi_ic_signal_1,
            R.drawable.dm_lib_wifi_ic_signal_2,
            R.drawable.dm_lib_wifi_ic_signal_3 };

    /**
     * Connection request built from the tapped AP; the connect, password and remember dialogs all
     * send this shared object, not their own arguments.
     */
    RemoteAP mSelectRemoteAP;// 记录选择的AP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so views exist for anything the base class
        // looks up during its own setup.
        setContentView(R.layout.dm_lib_wifi_setting);
        super.onCreate(savedInstanceState);
        // The footer is inflated once here and reused, so setAddNetworkUI can remove and re-add
        // the same view on every onStart.
        footView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dm_lib_add_network_bottom, null);
        initPara();
        initView();
        initHandler();
    }

    /**
     * 读取扫描标识（是否只扫硬件的）
     */
    private void initPara() {
        // If there is no intent or no ScanFlag extra, only device scanning stays enabled.
        onlyDeviceScan = true;
        mScanApListService = null;
        Intent intent = getIntent();
        if (intent != null) {
            onlyDeviceScan = intent.getBooleanExtra(PARAMETER_SCAN_FALG, true);
        }
    }

    private void initView() {
        setTitleText(getString(R.string.DM_Wi_FiSet_Section_Row_1));

        apListView = (ListView) findViewById(R.id.lvWiFiList);
        cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
        cbv_top.setToToogle();
        // Turning the toggle on sends request 22 right away, and its result starts a scan. Turning
        // it off does not act yet: the toggle is forced back on and the confirmation dialog
        // decides.
        cbv_top.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
            public void onClick(boolean toogleOn) {
                if (toogleOn) {
                    ibRefresh.setVisibility(View.VISIBLE);
                    SetDMClient mSetDMClient = new SetDMClient("0");
                    SetParamsToWeb(mSetDMClient, 22);

                } else {
                    cbv_top.setToogleState(true, false);
                    showDisableDMClientDialog();
                }

            }
        });
        cbv_top.setTitle(getResources().getString(
                R.string.DM_Wi_FiSet_Section_Row_1));
        cbv_top.setToogleState(true, false);
        // The toggle stays hidden until setDMClientUI learns from the device that it may be shown.
        cbv_top.setVisibility(View.GONE);
        ibRefresh = getRefreshButton();
        // getRefreshButton may return null, so the listener is only attached when a button exists;
        // other code that calls ibRefresh assumes it is present.
        if (ibRefresh != null) {
            ibRefresh.setVisibility(View.VISIBLE);
            ibRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StartScanTask();
                }
            });
        }
        tvDavInfoMessage = (TextView) findViewById(R.id.tvDavInfoMessage);
        tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        tvDavInfoMessage.setText(R.string.DM_Connect_Internet);
        tvErrorMessage.setText(R.string.DM_Connect_No_AP);
        tvPromptMessage.setVisibility(View.GONE);

        failedView = findViewById(R.id.failedLayout);
        successedView = findViewById(R.id.successedLayout);
        failedView.setVisibility(View.GONE);
        successedView.setVisibility(View.GONE);

        rlyt_wifi_connected_name = (RelativeLayout) findViewById(R.id.rlyt_wifi_connected_name);
        // Tapping the connected-network row offers to forget that network, but only after a scan
        // has reported one.
        rlyt_wifi_connected_name.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mRemoteAPConnected != null) {
                    showForgetApInfoDialog(mRemoteAPConnected);
                }

            }
        });

        tv_connected_name = (TextView) findViewById(R.id.wifi_switch_listadapter_name);
        wifi_rssi_icon = (ImageView) findViewById(R.id.wifi_switch_listadapter_info);
    }

    /**
     * Confirmation before switching the device's Wi-Fi client off; the toggle was already reset to
     * on, so cancelling leaves the screen unchanged.
     */
    protected void showDisableDMClientDialog() {
        String continueStr = getString(R.string.DM_SetUI_Ap_Info_Continue);
        String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
        String[] array = new String[] { continueStr, cancelStr };
        String message = mContext
                .getString(R.string.DM_SetUI_Device_Wireless_Closed_Tips)
                + "\n\n"
                + mContext
                        .getString(R.string.DM_SetUI_Ap_Info_If_Continue);

        promptDialog = AlertDmDialogDefault.prompt(mContext, message, null,
                new AlertDmDialogDefault.OnPromptListener() {

                    public void onPromptPositive() {
                        promptDialog.cancel();

                    }

                    // Confirming clears the list, stops any scan, sends SetDMClient("1") as
                    // request 23 and saves the current gateway SSID, so onClick case 1 can later
                    // tell whether the phone is still on the device's network.
                    public void onPromptNegative() {
                        promptDialog.cancel();
                        cbv_top.setToogleState(false, false);
                        StopScanTask();
                        apListView.setAdapter(null);
                        ibRefresh.setVisibility(View.INVISIBLE);
                        successedView.setVisibility(View.GONE);
                        rlyt_wifi_connected_name.setVisibility(View.GONE);
                        SetDMClient mSetDMClient = new SetDMClient("1");
                        SetParamsToWeb(mSetDMClient, 23);
                        curRequestSSID = NetWorkUtils
                                .getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
                        showWaitingRestartDialog(
                                UDiskWiFiInternetSettingsActivity.this,
                                UDiskWiFiInternetSettingsActivity.this, 5,
                                R.style.dm_lib_wifi_Dialog, 1);

                    }

                    public void onPromptMid() {

                    }

                }, array, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the toggle, footer and scan follow the
        // device's current settings after the user returns; the answer reaches getComplete.
        getParamsFromWeb(this, "GetDMClient", "AddNetwork");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps scan callbacks from updating the list while the activity is not
        // visible.
        StopScanTask();
    }

    /**
     * Starts a scan only when none is running; a refresh tap during a scan is ignored. Every
     * callback path (result, error, destroy) clears mScanApListService so the next call can start
     * again.
     */
    protected void StartScanTask() {
        if (mScanApListService == null) {
            // Clears the previous list, status views and connected row before the new results come
            // in.
            handler.post(new Runnable() {
                public void run() {
                    apListView.setAdapter(null);
                    successedView.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    rlyt_wifi_connected_name.setVisibility(View.GONE);
                }
            });

            ScanApListService.IScanApListService mIScanApListService = new ScanApListService.IScanApListService() {

                public void onResult(List<AP> apList,
                        RemoteAP mRemoteAPConnected) {
                    // The list and connected row update only when both the AP list and the
                    // connected AP are present; if either is null, the previous empty state stays.
                    if (apList != null && mRemoteAPConnected != null) {
                        showConnectedSsid(mRemoteAPConnected);
                        showScanResult(apList, mRemoteAPConnected);
                    }

                    mScanApListService = null;
                }

                // The count argument is not used; any error just shows the failed view.
                public void onError(int nullcount) {
                    mHandler.post(new Runnable() {

                        public void run() {
                            failedView.setVisibility(View.VISIBLE);
                            successedView.setVisibility(View.GONE);
                            rlyt_wifi_connected_name.setVisibility(View.GONE);
                        }

                    });

                    mScanApListService = null;
                }

                @Override
                public void onDestory() {
                    mScanApListService = null;

                }

            };

            // Inside this branch no service is running, so this call only hides a loading
            // indicator left from before showLoading shows it again.
            StopScanTask();
            mScanApListService = new ScanApListService(this,
                    mIScanApListService, onlyDeviceScan, true, handler,
                    getLoadingProgress());
            mScanApListService.execute();
            showLoading();
        }

    }

    /**
     * Stores the AP for the row's click handler, then shows the row only when status is "0". For
     * example, status "1" or null hides it, so the forget dialog's content always comes from an AP
     * whose status was "0" when shown.
     */
    private void showConnectedSsid(final RemoteAP remoteAP) {
        mRemoteAPConnected = remoteAP;

        mHandler.post(new Runnable() {

            public void run() {
                if (remoteAP == null || remoteAP.status == null
                        || !remoteAP.status.equals("0")) {
                    rlyt_wifi_connected_name.setVisibility(View.GONE);
                } else {
                    int[] wifi_signal;
                    // Open networks ("NONE") get the plain icons; any other encrypt value gets the
                    // lock icons.
                    if (remoteAP.encrypt.equals("NONE")) {
                        wifi_signal = ic_wifi_signal;

                    } else {
                        wifi_signal = ic_wifi_lock_signal;
                    }

                    // calculateSignalLevel is asked for as many levels as the array has entries,
                    // so a valid result is 0 to 3 and indexes it directly. A null or non-numeric
                    // rssi such as "abc" makes parseInt throw, lever stays -1, and the icon is
                    // hidden.
                    int lever = -1;
                    try {
                        lever = WifiManager.calculateSignalLevel(
                                Integer.parseInt(remoteAP.rssi),
                                wifi_signal.length);

                    } catch (Exception e) {
                    }
                    if (lever != -1) {
                        wifi_rssi_icon.setImageResource(wifi_signal[lever]);
                        wifi_rssi_icon.setVisibility(View.VISIBLE);
                    } else {
                        wifi_rssi_icon.setVisibility(View.GONE);
                    }

                    tv_connected_name.setText(remoteAP.ssid);
                    rlyt_wifi_connected_name.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * Safe to call when no scan is running; in that case it only hides the loading indicator.
     */
    protected void StopScanTask() {
        if (mScanApListService != null) {
            mScanApListService.destory();
            mScanApListService = null;
        }

        hideLoading();
    }

    protected void showScanResult(List<AP> apList, RemoteAP mRemoteAPConnected) {
        // A null or empty list shows the failed view, so "no networks found" and a scan error look
        // the same.
        if (apList != null && apList.size() > 0) {
            mAPListAdapter = new APListAdapter(this, apList, mRemoteAPConnected);
            // The click listener reads from mAPListAdapter at tap time, so it follows whichever
            // adapter refreshUI or the latest scan installed.
            apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    AP mAP = (AP) mAPListAdapter.getItem(position);
                    showAPInfoDialog(mAP, position);

                }
            });
            mHandler.post(new Runnable() {

                public void run() {
                    failedView.setVisibility(View.GONE);

                    apListView.setAdapter(mAPListAdapter);
                    successedView.setVisibility(View.VISIBLE);
                }

            });

        } else {
            mHandler.post(new Runnable() {

                public void run() {
                    failedView.setVisibility(View.VISIBLE);
                    successedView.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * Offers to forget the network the device is connected to; confirming sends request 24, and
     * its success triggers a rescan.
     */
    protected void showForgetApInfoDialog(RemoteAP mAP) {
        String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
        String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
        String[] array = new String[] { forgetStr, cancelStr };
        String message = String
                .format(mContext
                        .getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connected),
                        mAP.ssid);
        promptDialog = AlertDmDialogDefault.prompt(mContext, message, null,
                new AlertDmDialogDefault.OnPromptListener() {

                    public void onPromptPositive() {
                        promptDialog.cancel();

                    }

                    public void onPromptNegative() {
                        promptDialog.cancel();
                        forgetCurAP(mAP);

                    }

                    @Override
                    public void onPromptMid() {

                    }

                }, array, 2);
    }

    /**
     * Sends request 20 with only the AP's MAC. It always returns true, so the return value does
     * not reflect the result, which arrives in setComplete.
     */
    public boolean forgetAP(AP mAP) {
        if (mAP != null) {
            ForgetWifiInfo mForgetWifiInfo = new ForgetWifiInfo();
            mForgetWifiInfo.mac = mAP.mac;
            SetParamsToWeb(mForgetWifiInfo, 20);
        }

        return true;
    }

    /**
     * Same as forgetAP but with request code 24, which setComplete answers with a full rescan
     * instead of updating one row.
     */
    public boolean forgetCurAP(RemoteAP mAP) {
        if (mAP != null) {
            ForgetWifiInfo mForgetWifiInfo = new ForgetWifiInfo();
            mForgetWifiInfo.mac = mAP.mac;
            SetParamsToWeb(mForgetWifiInfo, 24);
        }

        return true;
    }

    /**
     * 弹出对其设备操作的Dialog
     * 
     * @param mAP
     *            设备
     */
    protected void showAPInfoDialog(AP mAP, int position) {
        // Copies the tapped list entry into a connection request; name becomes ssid, and the
        // password is carried over so a remembered network can reconnect without asking again.
        mSelectRemoteAP = new RemoteAP();
        mSelectRemoteAP.ssid = mAP.name;
        mSelectRemoteAP.channel = mAP.channel;
        mSelectRemoteAP.encrypt = mAP.encrypt;
        mSelectRemoteAP.tkip_aes = mAP.tkip_aes;
        mSelectRemoteAP.mac = mAP.mac;
        mSelectRemoteAP.password = mAP.password;
        if (mAP.encrypt != null) {
            // Checked before the remembered flag, so a WPA2-1X network is refused even if it was
            // remembered. An AP with a null encrypt value opens no dialog at all.
            if (mAP.encrypt.equalsIgnoreCase("WPA2-1X")) {
                // 暂不支持
                Toast.makeText(this,
                        R.string.DM_SetUI_Wireless_Connect_Nonsupport,
                        Toast.LENGTH_SHORT).show();
            } else if (mAP.record.equals("1")) {
                // record "1" marks a network the device remembers, which gets connect, forget and
                // cancel instead of a password prompt.
                popRememberAPAskWindow(mAP, position);
            } else {
                if (mAP.encrypt.equals("NONE")) {
                    popRemoteAPAskWindow(mSelectRemoteAP);
                } else {
                    // Any encrypt value other than "NONE" and "WPA2-1X" asks for a password, for
                    // example "WPA2PSK".
                    popPasswordWindos(mSelectRemoteAP);
                }
            }

        }

    }

    /**
     * 弹出记住Ap的窗口
     * 
     * @param mAP
     * @param position
     */
    private void popRememberAPAskWindow(final AP mAP, final int position) {
        // Rebuilds mSelectRemoteAP from the AP argument with the same fields as showAPInfoDialog,
        // so the dialog does not depend on the caller having set it.
        mSelectRemoteAP = new RemoteAP();
        mSelectRemoteAP.ssid = mAP.name;
        mSelectRemoteAP.channel = mAP.channel;
        mSelectRemoteAP.encrypt = mAP.encrypt;
        mSelectRemoteAP.tkip_aes = mAP.tkip_aes;
        mSelectRemoteAP.mac = mAP.mac;
        mSelectRemoteAP.password = mAP.password;

        String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
        String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
        String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
        String[] array = new String[] { connectStr, forgetStr, cancelStr };
        String message = String.format(getString(
                R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask),
                mAP.name);
        promptDialog = AlertDmDialogDefault.prompt(this, message, null,
                new AlertDmDialogDefault.OnPromptListener() {

                    public void onPromptPositive() {
                        promptDialog.cancel();

                    }

                    // This callback connects with the stored password, and onPromptMid forgets;
                    // onPromptPositive only closes the dialog.
                    public void onPromptNegative() {
                        promptDialog.cancel();
                        connectRemoteAp(mSelectRemoteAP);

                    }

                    @Override
                    public void onPromptMid() {
                        promptDialog.cancel();
                        // The position must be saved before forgetAP sends the request, because
                        // setComplete uses it to find the row to mark as no longer remembered.
                        fogetPosition = position;
                        forgetAP(mAP);

                    }

                }, array, 3, null);
    }

    private void popRemoteAPAskWindow(RemoteAP remoteAP) {
        String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
        String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
        // The button order here is cancel then connect, and onPromptPositive is the callback that
        // connects.
        String[] array = new String[] { cancelStr, connectStr };
        String message = String.format(getString(
                R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask),
                remoteAP.ssid);
        promptDialog = AlertDmDialogDefault.prompt(this, message, null,
                new AlertDmDialogDefault.OnPromptListener() {

                    public void onPromptPositive() {
                        promptDialog.cancel();
                        connectRemoteAp(mSelectRemoteAP);

                    }

                    public void onPromptNegative() {
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptMid() {

                    }

                }, array, 2, null);
    }

    /**
     * 设置连接尝试
     * 
     * @param selectedRemoteAp
     *            选择的Ap
     */
    protected void connectRemoteAp(RemoteAP selectedRemoteAp) {
        // Remembered so that the wait dialog shown after a successful request 4 knows which AP was
        // requested.
        connectRemoteAp = selectedRemoteAp;
        SetParamsToWeb(selectedRemoteAp, 4);

    }

    private void initHandler() {
        // Focusing the field and raising the keyboard go through a message, so they run only after
        // the dialog that sent it has finished being set up.
        dialogHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Acts on whichever dialog last assigned mETBV, since the password and add-network
                // dialogs share that field.
                case showUpKeyBoard:
                    mETBV.beFocus();
                    mETBV.pullUpKeyboard();
                    break;

                default:
                    break;
                }
            }
        };

    }

    /**
     * 输入密码的对话框
     */
    private void popPasswordWindos(RemoteAP selectedRemoteAp) {
        String message = String.format(
                getString(R.string.DM_SetUI_Input_Password_Dialog),
                selectedRemoteAp.ssid);
        adPassword = AlertDmDialogDefault.popPasswordWindos2(this, message,
                new AlertDmDialogDefault.OnInputListener() {
                    public void onInputPositive(DialogInterface dialog,
                            String content) {
                        // Checked again on submit; a password that is too short shows error 2 and
                        // closes the dialog without sending anything.
                        if (content == null || content.length() < 8) {
                            showErrorToast(2);
                            adPassword.cancel();
                        } else {
                            mSelectRemoteAP.password = content;
                            connectRemoteAp(mSelectRemoteAP);
                            adPassword.cancel();
                        }
                    }

                    public void onInputNegative(DialogInterface dialog) {
                        adPassword.cancel();
                    }

                }, null);
        // okButton and mETBV are fields shared with the add-network dialog, so they always point
        // at the dialog opened most recently.
        okButton = (Button) adPassword.findViewById(R.id.dialog_ok_two);
        okButton.setEnabled(false);
        mETBV = (EditTextButtonView) adPassword
                .findViewById(R.id.etbv_dialog_password);
        dialogHandler.sendEmptyMessage(showUpKeyBoard);
        mETBV.getEditTextView().setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(32) });
        mETBV.setOnEditTextContentListener(
                new EditTextButtonView.onEditTextContentListener() {

                    public void onChange(String curContent) {
                        validate(mETBV.getContentText().toString());
                    }
                });
    }

    /**
     * Enables OK from the length alone; any string shorter than 8 characters, the empty one
     * included, keeps it disabled.
     */
    private void validate(String str) {
        if ((str != null && str.length() == 0) || str.length() < 8) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }

    }

    /**
     * 处理服务器响应
     */
    @Override
    public void setComplete(SetWebSettingTask mSetWebSettingTadk,
            boolean result, WebParameterManage mWebParameterManage,
            int requestCode) {
        // Each case matches the code passed to SetParamsToWeb: 4 connect, 20 forget a listed AP,
        // 22 enable the client, 23 disable it, 24 forget the connected AP. Code 21 also rescans on
        // success, and unknown codes are ignored.
        switch (requestCode) {
        // A failed connect shows error 0; a successful one goes on to the wait dialog.
        case 4:
            afterNetworkSetCompleted(mWebParameterManage, result);
            break;
        case 20:
            if (result) {
                // 遗忘设备成功
                if (fogetPosition != -1
                        && mAPListAdapter.getCount() > fogetPosition) {
                    // Instead of a full rescan, only this row's record flag is set to "0", so the
                    // next tap on it opens the password or connect dialog. The count check skips
                    // the update if the list has since become shorter than the saved position.
                    AP mAP = (AP) mAPListAdapter.getItem(fogetPosition);
                    mAP.record = "0";
                    mAPListAdapter.notifyDataSetChanged();
                }
            } else {
                // 遗忘设备失败
                Toast.makeText(mContext,
                        mContext.getString(R.string.DM_SetUI_Failed_Operation),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case 21:
            if (result) {
                StartScanTask();
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.DM_SetUI_Failed_Operation),
                        Toast.LENGTH_SHORT).show();
            }

            break;

        // If enabling fails, the toggle and refresh button go back to their off state, because the
        // listener set them to on before sending.
        case 22:
            if (result) {
                StartScanTask();
            } else {
                showErrorToast(0);
                ibRefresh.setVisibility(View.GONE);
                cbv_top.setToogleState(false, false);
            }

            break;
        // No action for the disable result; the waiting dialog opened in showDisableDMClientDialog
        // handles what follows.
        case 23:

            break;
        case 24:
            if (result) {
                // 遗忘当前设备成功
                StartScanTask();
            } else {
                // 遗忘设备失败
                Toast.makeText(mContext,
                        mContext.getString(R.string.DM_SetUI_Failed_Operation),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void getComplete(GetWebSettingTask mGetWebSettingTadk,
            boolean result, WebParameterManage mWebParameterManage) {
        // The footer is set before the toggle, so it is in place before setDMClientUI may start a
        // scan that replaces the adapter.
        setAddNetworkUI(result, mWebParameterManage);
        setDMClientUI(result, mWebParameterManage);
    }

    /**
     * A device that reports status "true" gets a visible toggle, and it scans only when disabled
     * is "0". A failed read or any other status hides the toggle and scans anyway.
     */
    private void setDMClientUI(boolean result,
            WebParameterManage mWebParameterManage) {
        if (result) {
            Return mReturn = mWebParameterManage.getReturn();
            if (mReturn != null && mReturn.status.equals("true")) {
                // 可以显示wifi控制
                cbv_top.setVisibility(View.VISIBLE);
                GetDMClient mGetDMClient = mWebParameterManage
                        .getGetDMClient();
                if (mGetDMClient != null && mGetDMClient.disabled.equals("0")) {
                    cbv_top.setToogleState(true, false);
                    StartScanTask();
                    ibRefresh.setVisibility(View.VISIBLE);
                } else {
                    // Client disabled: the list is emptied and no scan starts until the user turns
                    // the toggle back on.
                    cbv_top.setToogleState(false, false);
                    apListView.setAdapter(null);
                    ibRefresh.setVisibility(View.INVISIBLE);
                }

            } else {
                // 不可显示wifi控制
                cbv_top.setVisibility(View.GONE);
                StartScanTask();
            }

        } else {
            // 不可显示wifi控制
            cbv_top.setVisibility(View.GONE);
            StartScanTask();
        }
    }

    /**
     * The footer appears only when the read succeeded and AddNetwork.enable is exactly "ON"; every
     * other case removes it.
     */
    private void setAddNetworkUI(boolean result,
            WebParameterManage mWebParameterManage) {
        boolean isShow = false;
        if (result) {
            AddNetwork mAddNetwork = mWebParameterManage.getAddNetwork();

            if (mAddNetwork != null && mAddNetwork.enable.equals("ON")) {
                isShow = true;
            }
        }

        if (isShow) {
            // Removed first because onStart runs again on each return to the activity, which would
            // otherwise add a second footer.
            apListView.removeFooterView(footView);
            // Added as not selectable, so the list's item click (which casts items to AP) never
            // fires for it; taps reach the footer's own click listener.
            apListView.addFooterView(footView, null, false);
            footView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    popAddNetworkWindos();
                }
            });
        } else {
            apListView.removeFooterView(footView);
        }

    }

    /**
     * 弹出添加Network的窗口
     */
    private void popAddNetworkWindos() {
        addNetWorkDialog = AlertDmDialogDefault.popAddNetWorkWindos(this,
                new AlertDmDialogDefault.OnInputListener2() {
                    public void onInputPositive(DialogInterface dialog,
                            String ssid, String password) {
                        // The SSID is saved before sending, so it is offered again next time even
                        // if the connect fails.
                        setSsid(ssid);
                        RemoteAP mRemoteAP = new RemoteAP();
                        mRemoteAP.ssid = ssid;
                        mRemoteAP.password = password;
                        // add_network "1" marks this request as a typed-in network, unlike the
                        // scanned APs, which only carry the fields copied in showAPInfoDialog.
                        mRemoteAP.add_network = "1";
                        connectRemoteAp(mRemoteAP);
                        addNetWorkDialog.cancel();
                    }

                    public void onInputNegative(DialogInterface dialog) {
                        addNetWorkDialog.cancel();
                    }
                }, getLastSsid());
        okButton = (Button) addNetWorkDialog.findViewById(R.id.dialog_ok_two);
        mETBV = (EditTextButtonView) addNetWorkDialog
                .findViewById(R.id.etbv_dialog_ssid);

        // Sets the initial OK state from the pre-filled SSID: a saved "Office" enables it at once,
        // while the empty default or only spaces keeps it off.
        String contentText = mETBV.getContentText().toString();
        if (contentText != null && contentText.trim().length() != 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
        dialogHandler.sendEmptyMessage(showUpKeyBoard);
        mETBV.getEditTextView().setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(32) });
        // Only the SSID is checked here; any non-blank SSID enables OK, and the password has no
        // length rule in this dialog.
        mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {

            public void onChange(String str) {
                if (str != null && str.trim().length() != 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

    }

    private void afterNetworkSetCompleted(
            final WebParameterManage mWebParameterManage, boolean result) {
        if (result) {
            // On success the current gateway SSID is saved just before the wait dialog opens, so
            // onClick later compares against the network the phone was on at that moment.
            handler.post(new Runnable() {
                public void run() {
                    curRequestSSID = NetWorkUtils
                            .getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
                    showWaitRestartDialog(mWebParameterManage, curRequestSSID,
                            connectRemoteAp, 40);
                }
            });
        } else {
            showErrorToast(0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            closeCheckConnectThread();
            // A null saved SSID is treated the same as a changed one. For example, if "DeviceAP"
            // was saved and the gateway now reports another name, the activity shows message 100
            // and closes; if both still read "DeviceAP", the list refreshes.
            if (curRequestSSID == null
                    || !curRequestSSID.equals(NetWorkUtils
                            .getGatewaySSID(this))) {
                showToast(100);
                finish();
            } else {
                refreshUI();
            }
            break;
        case 1:
            // If the phone left the device's network after the disable, closing is all that is
            // done; otherwise the client state is read again below.
            if (curRequestSSID == null
                    || !curRequestSSID.equals(NetWorkUtils
                            .getGatewaySSID(this))) {
                finish();
            } else {
                // A separate listener is used so this check does not go through getComplete, which
                // would rebuild the footer and may start a scan.
                GetWebSettingTask.OnGetCompleteListener mOnGetCompleteListener = new GetWebSettingTask.OnGetCompleteListener() {

                    public void getComplete(GetWebSettingTask mGetWebSettingTadk, boolean ret,
                            WebParameterManage mWebParameterManage) {
                        if (ret) {
                            Return mReturn = mWebParameterManage.getReturn();
                            if (mReturn != null
                                    && mReturn.status.equals("true")) {
                                GetDMClient mGetDMClient = mWebParameterManage
                                        .getGetDMClient();
                                // disabled still "0" means the disable did not take effect, so the
                                // toggle and refresh button are put back to on with error 0. A
                                // failed read or any other value leaves them off.
                                if (mGetDMClient != null
                                        && mGetDMClient.disabled.equals("0")) {
                                    // 关闭失败，WIFI仍处于开启状态
                                    showErrorToast(0);
                                    ibRefresh.setVisibility(View.VISIBLE);
                                    cbv_top.setToogleState(true, false);
                                }

                            }

                        }

                    }

                };
                GetWebSettingTask mGetWebSettingTadk = new GetWebSettingTask(
                        this, mOnGetCompleteListener, null);
                mGetWebSettingTadk.executeOnExecutor(FULL_TASK_EXECUTOR,
                        new String[] { "GetDMClient" });

            }
            break;
        default:
            break;
        }
    }

    /**
     * 恢复UI
     */
    @Override
    protected void refreshUI() {
        // Installs an empty adapter so the old results disappear and row clicks find no stale APs
        // before the new scan fills the list.
        mAPListAdapter = new APListAdapter(this, new ArrayList<AP>(), null);
        if (apListView != null) {
            apListView.setAdapter(mAPListAdapter);
        }
        StartScanTask();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Get the user's SSID(from config file)
     * 
     * @return Empty string for first enter the activity
     */
    public String getLastSsid() {
        // Returns "" until setSsid has saved a value, so the add-network dialog first opens with
        // an empty SSID field.
        SharedPreferences sp = mContext.getSharedPreferences(KEY_PREFERENCE,
                Activity.MODE_PRIVATE);
        return sp.getString(KEY_SSID, "");
    }

    /**
     * set the user's SSID
     * 
     * @param ssid
     */
    public void setSsid(String ssid) {
        // commit writes synchronously before returning, so the SSID is stored before the connect
        // request is sent.
        SharedPreferences sp = mContext.getSharedPreferences(KEY_PREFERENCE,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(KEY_SSID, ssid);
        e.commit();
    }

}
