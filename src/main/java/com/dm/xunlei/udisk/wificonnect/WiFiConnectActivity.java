/*
 * Shows nearby Wi-Fi access points and lets the user turn Wi-Fi on or off, rescan, and connect to
 * or forget a network. A scan runs through ScanDeviceService, and its results become WifiAPData
 * entries that showScanResult de-duplicates by SSID, sorts by signal strength and binds to an
 * AirDeviceListAdapter. A row tap or long press goes through handlerWiFiConnect, which picks a
 * forget prompt, a direct connect, a connect dialog or a password dialog. A connection attempt
 * runs in ConnectToAPAsyncTask, and its result reaches dialogHandler, which rebuilds the list with
 * the tapped row marked. The synchronized isRun flag and refreshQueueNum keep only one scan
 * running at a time, with refresh requests made during a scan replayed afterwards.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.ScanDevice.ConnectToAPAsyncTask;
import com.dm.NetWork.WiFi.ScanDevice.ScanDeviceService;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.Utils.AccessPointUtil;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.Network.Adapter.AirDeviceListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.Dialog.WaitProgressDialog;
import com.dm.xunlei.udisk.Network.Util.GPSTools;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.Network.View.UpDownTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens for dialog button clicks through onClick(DialogInterface, int), which tells adPassword
 * and mAlertDialog apart by equality.
 */
public class WiFiConnectActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    public static final String TAG = WiFiConnectActivity.class.getSimpleName();
    private ListView apListView;
    private View failedView, successedView;
    private TextView tvDavInfoMessage, tvPromptMessage, tvErrorMessage;
    private ImageView ibRefresh;
    private ScanDeviceService mScanDeviceService;

    /**
     * Entry from the most recent row tap or long press, stored next to its position.
     */
    private WifiAPData mClickedWifiAPData;
    /**
     * Row index from the most recent tap or long press. The connectedWIFIUI case reads it to
     * decide which list entry gets marked as connected.
     */
    private int mClickPosition;
    /**
     * Replaced by each showScanResult call and null until the first result arrives. Both
     * list-rebuilding handler cases iterate it, so they depend on a scan having completed.
     */
    private List<WifiAPData> mWifiAPDataList;
    private CustomButtonView1 cbv_top;
    public static final String ACTION_WIFI_SETTING_CONNECTING = "ACTION_WIFI_SETTING_CONNECTING";


    /**
     * Both accessors are synchronized on the activity, so every read and write of isRun, whether
     * from UI code or scan callbacks, is ordered through the same lock.
     */
    public synchronized boolean isRun() {
        return isRun;
    }

    public synchronized void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    private EditText mPassword;
    private EditTextButtonView mETBV;
    /**
     * Message codes handled by dialogHandler. One raises the keyboard in the password dialog, and
     * two rebuild the list after a connection attempt succeeds or fails.
     */
    private final static int showUpKeyBoard = 0;
    private final static int connectedWIFIUI = 1;
    private final static int disConnectedWIFIUI = 2;

    /**
     * Set only by getAPInfoView. The dialog buttons connect to or forget this entry rather than
     * their own argument, so getAPInfoView must run before any dialog that uses it is shown.
     */
    private WifiAPData curWifiAPData;


    private Handler dialogHandler;
    private ConnectToAPAsyncTask mConnectToAPAsyncTask;

    private Dialog promptDialog, adPassword;
    private Button okButton;

    /**
     * Created when the activity is instantiated, so it posts to the main thread. It carries list
     * updates and toasts.
     */
    Handler mHandler = new Handler();
    private boolean isRun = false;

    public static final String PARAMETER_SCAN_FALG = "ScanFlag";
    /**
     * Always false in this class. It is passed unchanged to each ScanDeviceService.
     */
    private boolean onlyDeviceScan;
    private NetworkConnectChangedReceiver wifiReceiver;
    /**
     * True from receiver registration until the first broadcast that reports a CONNECTED state.
     */
    private boolean onCreateTime = false;
    private boolean connectedDevice = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The layout is set before anything else, because initView looks up views in it.
        // initHandler must run before any password dialog or connection result needs
        // dialogHandler.
        setContentView(R.layout.dm_lib_wifi_setting);
        super.onCreate(saveInstanceState);
        initPara();
        initView();
        initHandler();
        initReceiver();
    }

    private void initReceiver() {
        onCreateTime = true;
        wifiReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver listens only for network state changes and is unregistered in onDestroy.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    private void initPara() {
        onlyDeviceScan = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void initView() {
        setTitleText(getString(R.string.DM_SetUI_Title_Wifi_Connect));
        apListView = (ListView) findViewById(R.id.lvWiFiList);
        // The base activity may supply no refresh button, so the listener is attached only when
        // one exists.
        ibRefresh = getRefreshButton();
        if (ibRefresh != null) {
            ibRefresh.setVisibility(View.VISIBLE);
            ibRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A refresh starts a scan only while the Wi-Fi toggle is on. During a running
                    // scan, StartScanTask queues the request instead.
                    if (cbv_top.isToogle_on()) {
                        StartScanTask();
                    }
                }
            });

        }
        tvDavInfoMessage = (TextView) findViewById(R.id.tvDavInfoMessage);
        tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        tvDavInfoMessage.setText(R.string.DM_SetUI_Wifi_Connect_Above_Summary);
        tvPromptMessage.setText(R.string.DM_Remind_Please_Connect);
        tvErrorMessage.setText(R.string.DM_SetUI_Wifi_Ap_Error);
        failedView = findViewById(R.id.failedLayout);
        successedView = findViewById(R.id.successedLayout);

        cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
        cbv_top.setToToogle();
        cbv_top.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
            @Override
            public void onClick(boolean toogleOn) {
                // Turning the toggle on starts a scan. Turning it off first clears isRun so a scan
                // still in flight drops its results, then turns Wi-Fi off on a separate thread and
                // empties the list.
                if (toogleOn) {
                    StartScanTask();
                } else {
                    setRun(false);
                    new Thread() {
                        @Override
                        public void run() {
                            WiFiConnectManage.closeWiFi(WiFiConnectActivity.this);
                        }
                    }.start();
                    apListView.setAdapter(null);

                }
                // The refresh button follows the toggle state. When the toggle is off, the loading
                // indicator is hidden too, so it cannot stay visible after scanning stops.
                if (cbv_top.isToogle_on()) {
                    ibRefresh.setVisibility(View.VISIBLE);
                } else {
                    ibRefresh.setVisibility(View.INVISIBLE);
                    if (getLoadingProgress() != null)
                        getLoadingProgress().setVisibility(View.GONE);
                }
            }
        });
        cbv_top.setTitle(getResources().getString(R.string.DM_SetUI_Open_Wifi));
        // The initial toggle state mirrors whether Wi-Fi is on when the screen opens.
        cbv_top.setToogleState(NetWorkUtils.isWiFiOpen(this), true);
        failedView.setVisibility(View.GONE);
        successedView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From Android 6.0 (API 23), scan results require location to be enabled. On those
        // versions a scan starts here only when location and the toggle are both on; otherwise the
        // user is prompted to open location settings. Below API 23, onStart starts no scan.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (GPSTools.isOPen(mContext)) {
                if (cbv_top.isToogle_on()) {
                    ibRefresh.setVisibility(View.VISIBLE);
                    StartScanTask();
                } else {
                    ibRefresh.setVisibility(View.INVISIBLE);
                    apListView.setAdapter(null);
                }
            } else {
                String settingStr = getString(R.string.DM_SetUI_setting);
                String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
                String[] array = new String[]{cancelStr, settingStr};
                String message = getString(R.string.DM_GPS_unenable_tips);
                // onStart can run many times, so an earlier location prompt is dismissed before a
                // new one replaces it.
                if (promptDialog != null && promptDialog.isShowing()) {
                    promptDialog.dismiss();
                }
                promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {

                    @Override
                    public void onPromptPositive() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        WiFiConnectActivity.this.startActivity(intent);
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptNegative() {
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptMid() {

                    }
                }, array, 2);

            }
        }
    }

    /**
     * dialogHandler is created on the main thread during onCreate, so messages sent from
     * connection callbacks are handled there.
     */
    private void initHandler() {
        dialogHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Sent right after the password dialog is built. Going through the handler
                    // defers focusing and raising the keyboard until popPasswordWindos has
                    // returned.
                    case showUpKeyBoard:
                        mETBV.beFocus();
                        mETBV.pullUpKeyboard();
                        break;
                    // Marks only the entry at mClickPosition as connected. That index is the row
                    // position from the last item tap or long press, which equals the list index because the
                    // adapter is built from mWifiAPDataList. The adapter is rebuilt rather than
                    // notified.
                    case connectedWIFIUI:

                        for (WifiAPData mWifiAPData : mWifiAPDataList) {
                            mWifiAPData.setConnected(false);
                        }

                        mWifiAPDataList.get(mClickPosition).setConnected(true);
                        final AirDeviceListAdapter deviceListAdapter = new AirDeviceListAdapter(WiFiConnectActivity.this, mWifiAPDataList);
                        apListView.setAdapter(deviceListAdapter);
                        break;
                    // A failed attempt clears every connected flag and rebinds a fresh adapter, so
                    // no row shows as connected.
                    case disConnectedWIFIUI:
                        for (WifiAPData mWifiAPData : mWifiAPDataList) {
                            mWifiAPData.setConnected(false);
                        }
                        final AirDeviceListAdapter deviceListAdapter2 = new AirDeviceListAdapter(WiFiConnectActivity.this, mWifiAPDataList);
                        apListView.setAdapter(deviceListAdapter2);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops whenever the activity leaves the screen. On API 23 and above, onStart
        // restarts it if location and the toggle allow.
        StopScanTask();
    }

    @Override
    protected void onDestroy() {
        // isRun is cleared before teardown so a late scan result is not shown. The unregister
        // matches the registration made in onCreate.
        setRun(false);
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }


    /**
     * Counts scan requests that arrived while a scan was running. Each finished scan replays one
     * of them. Example: three refresh taps during a scan set it to 3, and the onDestory callbacks
     * then run three more scans in sequence, 3→2→1→0.
     */
    private int refreshQueueNum = 0;
    protected void StartScanTask() {
        if (isRun()) {
            // A scan is already running; queue another one to start when it ends.
            refreshQueueNum++;
        } else {
            setRun(true);
            // The list is emptied through the handler, so it clears at the start of every scan
            // before new results arrive.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apListView.setAdapter(null);
                }
            });
            ScanDeviceService.IScanDeviceService mIScanDeviceService = new ScanDeviceService.IScanDeviceService() {
                @Override
                public void onResult(List<ScanResult> scanResult) {
                    // Results are shown only while isRun is still true. Toggling Wi-Fi off or
                    // destroying the activity clears it first, so results from an abandoned scan
                    // are discarded.
                    if (isRun()) {
                        if (scanResult != null)
                            showScanResult(scanResult);
                    }
                    setRun(false);
                }

                @Override
                public boolean onError(int count) {
                    MLog.e(this, "StartScanTask onError count = " + count);
                    setRun(false);
                    return true;
                }

                @Override
                public void onDestory() {
                    MLog.d(this, "StartScanTask onDestory");
                    setRun(false);
                    if (refreshQueueNum > 0) {
                        refreshQueueNum--;
                        StartScanTask();
                    }
                }
            };
            // Any previous service is destroyed before a new one is created, so at most one
            // ScanDeviceService instance is held.
            StopScanTask();
            mScanDeviceService = new ScanDeviceService(this, mIScanDeviceService, onlyDeviceScan, true, handler, getLoadingProgress());
            mScanDeviceService.execute();
        }
    }

    protected void StopScanTask() {
        if (mScanDeviceService != null) {
            mScanDeviceService.destory();
            mScanDeviceService = null;
        }
    }

    /**
     * Chooses what a row action does. If the row is the network the gateway SSID reports, a forget
     * prompt appears. A tap (autoConnect true) on an entry whose getSecurity is false connects at
     * once. Every other case goes to showAPInfoDialog. Example: a long press on an open network
     * shows the dialog instead of connecting.
     */
    private void handlerWiFiConnect(WifiAPData mWifiAPData, boolean autoConnect) {
        String curSSID = NetWorkUtils.getGatewaySSID(this);
        if (TextUtils.equals(curSSID, mWifiAPData.getSSID())) {
            String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
            String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
            String[] array = new String[]{cancelStr, forgetStr};
            String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connected), mWifiAPData.getSSID());
            promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {

                @Override
                public void onPromptPositive() {
                    promptDialog.cancel();
                    // The network is forgotten before the rescan, so the new list reflects the
                    // change.
                    forgetAP(mWifiAPData);
                    StartScanTask();
                }

                @Override
                public void onPromptNegative() {
                    promptDialog.cancel();
                }

                @Override
                public void onPromptMid() {

                }
            }, array, 2);
        } else {
            if (autoConnect && mWifiAPData != null && mWifiAPData.getSecurity() == false) {
                connectToAp(mWifiAPData);
            } else {
                showAPInfoDialog(mWifiAPData);
            }
        }

    }

    /**
     * Keeps one entry per SSID, the one with the highest scan level. Example: "A" at -70 then "A"
     * at -50 keeps the -50 entry. A replacement is appended at the end, so order is not preserved,
     * which is why showScanResult sorts afterwards. When levels are equal, the first entry seen is
     * kept.
     */
    protected List<WifiAPData> filterSameSSID(List<WifiAPData> list) {
        ArrayList<WifiAPData> res = new ArrayList<WifiAPData>();
        for (int i = 0; i < list.size(); i++) {
            WifiAPData curData = list.get(i);
            WifiAPData obInRes = getSameSSIDObject(res, curData);
            if (obInRes != null) {

                if (obInRes.getScanResult().level < curData.getScanResult().level) {
                    res.remove(obInRes);
                    res.add(curData);
                }
                continue;
            }

            res.add(curData);
        }

        return res;
    }

    /**
     * A linear search by SSID using equals, so every entry in the list must have a non-null SSID.
     */
    protected WifiAPData getSameSSIDObject(ArrayList<WifiAPData> list, WifiAPData data) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSSID().equals(data.getSSID())) {
                return list.get(i);
            }
        }

        return null;
    }

    /**
     * Converts the results, removes duplicate SSIDs, sorts strongest first, then moves the first
     * entry flagged as connected to index 0. The loop breaks right after the removal, because
     * continuing a for-each after removing from the list would throw
     * ConcurrentModificationException.
     */
    protected void showScanResult(List<ScanResult> scanResult) {
        List<WifiAPData> list = WiFiUtils.getWifiListData(this, scanResult, true);
        list = filterSameSSID(list);
        // Example: levels -40, -70 and -55 sort to -40, -55, -70.
        Collections.sort(list, new ComparatorValues());
        mWifiAPDataList = list;
        WifiAPData temp = null;
        for (WifiAPData d : mWifiAPDataList) {
            if (d.getConnected()) {
                temp = d;
                mWifiAPDataList.remove(d);
                break;
            }
        }
        if (temp != null)
            mWifiAPDataList.add(0, temp);
        final AirDeviceListAdapter deviceListAdapter = new AirDeviceListAdapter(this, mWifiAPDataList);
        if (deviceListAdapter != null && deviceListAdapter.getCount() > 0) {
            // Both click listeners read items from this adapter instance and record the row
            // position before calling handlerWiFiConnect. A long press passes autoConnect false,
            // so it never connects at once.
            apListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    WifiAPData mWifiAPData = deviceListAdapter.getItem(position);
                    mClickPosition = position;
                    mClickedWifiAPData = mWifiAPData;
                    handlerWiFiConnect(mWifiAPData, false);
                    return true;
                }

            });
            apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WifiAPData wifiAPData = deviceListAdapter.getItem(position);
                    mClickPosition = position;
                    mClickedWifiAPData = wifiAPData;
                    handlerWiFiConnect(wifiAPData, true);
                }
            });
            // The visibility changes and the adapter binding are posted to the main-thread
            // handler, so they run there whatever thread delivered the scan result.
            mHandler.post(new Runnable() {
                public void run() {

                    failedView.setVisibility(View.GONE);
                    successedView.setVisibility(View.VISIBLE);
                    apListView.setAdapter(deviceListAdapter);

                }
            });

        } else {
            // An empty result shows the failure layout instead of the list.
            mHandler.post(new Runnable() {
                public void run() {
                    failedView.setVisibility(View.VISIBLE);
                    successedView.setVisibility(View.GONE);

                }
            });

        }

    }


    AlertDialog mAlertDialog;

    /**
     * Shows a connect prompt when WiFiUtils.checkWiFiAPDataPassword accepts the entry, and
     * otherwise asks for a password. A remembered network gets three buttons, with the middle one
     * forgetting the network and rescanning. Any other network gets two buttons, plus the security
     * and MAC details view.
     */
    private void showAPInfoDialog(WifiAPData mWifiAPData) {
        String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
        String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
        String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
        if (WiFiUtils.checkWiFiAPDataPassword(mWifiAPData)) {
            // This call is needed even in the remembered branch, which passes null instead of the
            // view, because it sets curWifiAPData, the entry that the buttons act on.
            View view = getAPInfoView(mWifiAPData);
            if (mWifiAPData.getRemember()) {
                String[] array = new String[]{cancelStr, forgetStr, connectStr};
                String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask), mWifiAPData.getSSID());
                promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {


                    @Override
                    public void onPromptNegative() {
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptMid() {
                        promptDialog.cancel();
                        forgetAP(curWifiAPData);
                        StartScanTask();
                    }

                    @Override
                    public void onPromptPositive() {
                        promptDialog.cancel();
                        connectToAp(curWifiAPData);
                    }
                }, array, 3, null);
            } else {
                String[] array = new String[]{cancelStr, connectStr};
                String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask), mWifiAPData.getSSID());
                promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() {


                    @Override
                    public void onPromptPositive() {
                        promptDialog.cancel();
                        connectToAp(curWifiAPData);
                    }

                    @Override
                    public void onPromptNegative() {
                        promptDialog.cancel();
                    }

                    @Override
                    public void onPromptMid() {

                    }
                }, array, 2, view);
            }

        } else {
            popPasswordWindos(mWifiAPData);
        }
    }

    /**
     * Fills the details view with the security type and BSSID from the scan result and tags the
     * view with the entry. As a side effect it makes the entry the current target, curWifiAPData.
     */
    private View getAPInfoView(WifiAPData mWifiAPData) {
        View view = ViewUtils.getLayoutFromRes(this, R.layout.dm_lib_wifi_ap_info);
        UpDownTextView udtvSecurity = (UpDownTextView) view.findViewById(R.id.udtvSecurity);
        UpDownTextView udtvMac = (UpDownTextView) view.findViewById(R.id.udtvMac);

        udtvSecurity.setTitle(getString(R.string.DM_SetUI_Ap_Info_Security));
        udtvSecurity.setSummary(AccessPointUtil.getSecurityStr(mWifiAPData.getScanResult()));
        udtvMac.setTitle(getString(R.string.DM_SetUI_Ap_Info_Mac));
        udtvMac.setSummary(mWifiAPData.getScanResult().BSSID);
        view.setTag(mWifiAPData);
        curWifiAPData = mWifiAPData;
        return view;
    }

    /**
     * Builds the password dialog. The entry becomes curWifiAPData while the info-view argument is
     * evaluated, before the dialog exists. The OK button stays disabled until validate accepts the
     * text, and input is capped at 32 characters.
     */
    public void popPasswordWindos(WifiAPData mWifiAPData) {
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog, null);
        String message = String.format(getString(R.string.DM_SetUI_Input_Password_Dialog), mWifiAPData.getSSID());
        adPassword = AlertDmDialogDefault.popPasswordWindos2(this, message, new AlertDmDialogDefault.OnInputListener() {

            @Override
            public void onInputPositive(DialogInterface dialog, String content) {
                // Reads the password from the dialog's own field and hides the keyboard, ignoring
                // any failure to do so. It then stores the password on the current entry and
                // connects before closing the dialog.
                EditTextButtonView mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
                String mPassword = mETBV.getContentText().toString();
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mETBV.getWindowToken(), 0);
                } catch (Exception e) {
                }
                curWifiAPData.setPassword(mPassword);
                connectToAp(curWifiAPData);
                adPassword.cancel();
            }

            @Override
            public void onInputNegative(DialogInterface dialog) {
                adPassword.cancel();
            }
        }, getAPInfoView(mWifiAPData));
        // The OK button is looked up only after the dialog is created and starts disabled, so an
        // empty password cannot be submitted.
        okButton = (Button) adPassword.findViewById(R.id.dialog_ok_two);
        okButton.setEnabled(false);
        mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
        dialogHandler.sendEmptyMessage(showUpKeyBoard);
        mETBV.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {

            @Override
            public void onChange(String curContent) {

                // validate runs on every content change, so the OK button tracks the current
                // length.
                validate(mETBV.getContentText().toString());

            }
        });

    }

    /**
     * OK is enabled only for 8 characters or more, and the length filter caps input at 32.
     * Example: "abc" keeps it disabled, while "abcdefgh" enables it.
     */
    private void validate(String text) {
        if ((text != null) && (text.length() == 0)) {

            okButton.setEnabled(false);
        } else if (text.length() < 8) {

            okButton.setEnabled(false);
        } else {

            okButton.setEnabled(true);
        }
    }

    /**
     * Forgets the network only for a non-null entry. It returns true in every case.
     */
    public boolean forgetAP(WifiAPData mWifiAPData) {
        if (mWifiAPData != null) {
            WiFiUtils.forget(this, mWifiAPData);
        }

        return true;
    }

    /**
     * Any earlier connection task is destroyed first, so only one attempt runs at a time. Only the
     * three-argument onResult acts. On success it marks the row at mClickPosition and shows a
     * toast with the SSID. On failure it clears all marks and shows an authentication-error or
     * general-failure toast, depending on the state.
     */
    private void connectToAp(WifiAPData mWifiAPData) {
        if (mConnectToAPAsyncTask != null) {
            mConnectToAPAsyncTask.destory();
            mConnectToAPAsyncTask = null;
        }
        ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener = new ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener() {

            @Override
            public void onResult(boolean result, WifiAPData mWifiAPData) {

            }

            @Override
            public void onError(int count) {

            }


            @Override
            public boolean onResult(boolean result, WifiAPData mWifiAPData, WifiConnectState mWifiConnectState) {
                if (result) {
                    if (mWifiAPData != null) {
                        dialogHandler.sendEmptyMessage(connectedWIFIUI);
                        showToastMessage(mWifiAPData.getSSID() + " " + getString(R.string.DM_SetUI_Connect_Successed));
                    }
                } else {
                    dialogHandler.sendEmptyMessage(disConnectedWIFIUI);
                    if (WifiConnectState.ERROR_AUTHENTICATING.equals(mWifiConnectState)) {
                        showToastMessage(R.string.DM_SetUI_Connect_Error_Authenticating);
                    } else {
                        showToastMessage(R.string.DM_SetUI_Connect_Failed);
                    }

                }
                return true;

            }

        };
        // The connecting broadcast is sent before the task starts. The task shows a
        // WaitProgressDialog while it runs.
        Intent intent = new Intent(ACTION_WIFI_SETTING_CONNECTING);
        this.sendBroadcast(intent);
        mConnectToAPAsyncTask = new ConnectToAPAsyncTask(this, mConnectToAPAsyncTaskListener, new WaitProgressDialog(this));
        mConnectToAPAsyncTask.execute(mWifiAPData);

    }


    /**
     * Toasts are posted to the main-thread handler, so connection callbacks can call this from any
     * thread.
     */
    private void showToastMessage(final int resId) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(WiFiConnectActivity.this, getString(resId), Toast.LENGTH_SHORT).show();
                }

            });
        }

    }

    private void showToastMessage(final String msg) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(WiFiConnectActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Orders entries by descending signal level. Example: -45 compared with -80 returns -1, so -45
     * comes first, and equal levels return 0. Collections.sort is stable, so entries with equal
     * levels keep their filtered order.
     */
    public static final class ComparatorValues implements Comparator<WifiAPData> {

        @Override
        public int compare(WifiAPData object1, WifiAPData object2) {
            int l1 = object1.getScanResult().level;
            int l2 = object2.getScanResult().level;
            int result = 0;
            if (l1 > l2) {
                result = -1;
            }
            if (l1 < l2) {
                result = 1;
            }

            return result;
        }
    }

    /**
     * For the password dialog, the positive button connects using the typed password. For
     * mAlertDialog, the neutral button forgets curWifiAPData and rescans, and the positive button
     * connects to it. Negative does nothing in either case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(adPassword)) {
            MLog.d(this, "mPosswordAlertDialog onClick which = " + which);
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    EditTextButtonView mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
                    String mPassword = mETBV.getContentText().toString();
                    curWifiAPData.setPassword(mPassword);
                    connectToAp(curWifiAPData);
                    break;
            }
        } else if (dialog.equals(mAlertDialog)) {
            MLog.d(this, "mAlertDialog onClick which = " + which);
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    forgetAP(curWifiAPData);
                    StartScanTask();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    connectToAp(curWifiAPData);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void setComplete(SetWebSettingTask mSetWebSettingTadk, boolean ret, WebParameterManage mWebParameterManage, int requestCode) {

    }

    /**
     * Only network state broadcasts that carry network info are examined. A CONNECTED state clears
     * onCreateTime, and this receiver changes nothing else.
     */
    private class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The extra may be absent, so the cast to NetworkInfo happens only after the null
                // check.
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected && onCreateTime) {
                        onCreateTime = false;
                    }
                }
            }
        }
    }
}
