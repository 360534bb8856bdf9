/*
 * Shared base for the device settings screens. It wires the title bar (back, save, refresh and
 * loading views) and runs device get/set tasks on a cached thread pool. After a setting change it
 * shows a wait-for-restart dialog. When the device has to rejoin a network, a CheckIntenetTask or
 * a polling thread waits for it to come back. The watcher then closes the dialog and posts a
 * success toast and the refreshUI hook through handler. mWaitRestartDialog, mCheckIntenetTask and
 * checkConnectThread are shared by these paths, and closeCheckConnectThread, run from onDestroy,
 * stops both watchers.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.CheckIntenetTask;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.baselib.BaseValue;
import com.dm.xunlei.udisk.Network.Dialog.ProgressDialogUtils;
import com.dm.xunlei.udisk.Network.Dialog.WaitRestartDialog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity passes itself as the completion listener to SetWebSettingTask and as the button
 * listener to WaitRestartDialog, so subclasses implement both callbacks.
 */
public abstract class BaseActivity extends BBaseActivity implements SetWebSettingTask.OnSetCompleteListener, android.content.DialogInterface.OnClickListener {

    /**
     * Request codes for startActivityForResult: each value is distinct, ranging from 1 to 24 with
     * gaps.
     */
    protected final static int REQUESTCODE_SSID = 1;
    protected final static int REQUESTCODE_SERVICE = 2;
    protected final static int REQUESTCODE_FIRMWARE = 3;
    protected final static int REQUESTCODE_NETWORK = 4;
    protected final static int REQUESTCODE_DISPLAY = 11;
    protected final static int REQUESTCODE_STATUS = 16;
    protected final static int REQUESTCODE_HELP = 17;
    protected final static int REQUESTCODE_REMOTEDOWNLOAD = 18;
    protected final static int REQUESTCODE_APP = 19;
    protected final static int REQUESTCODE_FORGETAP = 20;
    protected final static int REQUESTCODE_DISABLEDCLIENT = 21;
    protected final static int REQUESTCODE_SETDMCLIENT_OPEN = 22;
    protected final static int REQUESTCODE_SETDMCLIENT_CLOSE = 23;
    protected final static int REQUESTCODE_FORGET_CURAP = 24;
    /**
     * WHICH_BASE and WHICH_CONNECTAP share the value 0; every restart dialog opened in this class
     * uses WHICH_BASE.
     */
    protected final static int WHICH_BASE = 0;
    protected final static int WHICH_CONNECTAP = 0;
    protected final static int WHICH_DISABLE_CLIENT = 1;
    protected final static String ACTION_GOTO_WIFI_ACTIVITY = "ACTION.GOTO.WIFI.ACTIVITY";

    /**
     * Codes for showErrorToast; ERROR_PASSWORD_TOOLONG and ERROR_SSID_ILLEGAL have no case there,
     * so passing them shows nothing.
     */
    protected final static int ERROR_GETPARAMETER = 0;
    protected final static int ERROR_PASSWORD_UNMATCHED = 1;
    protected final static int ERROR_PASSWORD_TOOSHORT = 2;
    protected final static int ERROR_SSID = 3;
    protected final static int ERROR_PATAMATER = 4;
    protected final static int ERROR_NOT_CHANGED = 5;
    protected final static int ERROR_CHAR_ILLEGAL = 6;
    protected final static int ERROR_PASSWORD_TOOLONG = 7;
    protected final static int ERROR_SSID_ILLEGAL = 8;

    /**
     * Codes for showToast; they start at 100 so they never overlap the ERROR_ values.
     */
    protected final static int INFO_CONNECT_WIFI = 100;
    protected final static int INFO_CONNECT_SUCCESSED = 101;
    protected final static int INFO_CONNECT_FAILED = 102;

    public Context mContext;
    GetWebSettingTask mGetWebSettingTadk;
    SetWebSettingTask mSetWebSettingTask;
    TextView mTextTitle;
    // 当前界面的“保存”按钮
    Button setting_title_save_button;
    ImageView backButton;
    ImageView ibRefresh;
    ProgressBar pbLoading;
    /**
     * Created while the activity is constructed, so it posts to the main thread; the background
     * watchers use it to run toasts and refreshUI there.
     */
    Handler handler = new Handler();
    WaitRestartDialog mWaitRestartDialog;
    private StoppableThread checkConnectThread;

    /**
     * Cached pool: each get/set task takes an idle or new thread, so several device requests can
     * run at once instead of queuing behind each other.
     */
    ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate; any exception during the view lookups is caught inside
        // init and leaves the remaining view fields null.
        init();
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void init() {
        // One try covers every lookup: if the back button is missing, setOnClickListener throws
        // and the title, save, refresh and loading fields are never assigned, which is why the
        // helpers below null-check them.
        try {
            backButton = (ImageView) findViewById(R.id.setting_title_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow reports RESULT_CANCELED before closing, so a caller that used
                    // startActivityForResult sees a cancel.
                    setResult(RESULT_CANCELED);
                    activityExit();
                }
            });

            mTextTitle = (TextView) findViewById(R.id.setting_title_text);
            // 初始化“保存”按钮
            setting_title_save_button = (Button) findViewById(R.id.setting_title_save_button);
            ibRefresh = (ImageView) findViewById(R.id.ibRefresh);
            pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ImageView getRefreshButton() {
        return ibRefresh;
    }

    protected ProgressBar getLoadingProgress() {
        return pbLoading;
    }

    /**
     * Edit state: spinner gone, save shown, refresh made INVISIBLE, which keeps its space in the
     * title bar, unlike GONE.
     */
    protected void showSaveButton() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.VISIBLE);
        }
        if (ibRefresh != null) {
            ibRefresh.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideSaveButton() {
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.GONE);
        }
    }

    /**
     * Loading hides save with GONE; hideLoading does not bring it back, so showSaveButton is
     * needed for that.
     */
    protected void showLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.GONE);
        }

    }

    protected void hideLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

    }

    protected Button getSaveButton() {
        return setting_title_save_button;
    }

    /**
     * setExitAnimation and setEntryAnimation are empty hooks here; overriding setExitAnimation
     * affects the back arrow, activityResultExit and onBackPressed alike.
     */
    public void activityExit() {
        finish();
        setExitAnimation();
    }

    public void setExitAnimation() {
    }

    public void setEntryAnimation() {
    }

    /**
     * Convenience overload taking a class; like the startActivityForResult override below, it
     * calls setEntryAnimation right after launching.
     */
    public void startActivity(Class turnTo) {
        Intent mIntent = new Intent(this, turnTo);
        startActivity(mIntent);
        setEntryAnimation();
    }

    public void startActivityForResult(Intent intent,
                                       int requestCode) {
        super.startActivityForResult(intent, requestCode);
        setEntryAnimation();
    }

    /**
     * Puts mBundle under the extra key "Bundle" on the launching intent itself and returns it with
     * RESULT_OK.
     */
    protected void activityResultExit(Bundle mBundle) {
        Intent mIntent = getIntent();
        mIntent.putExtra("Bundle", mBundle);
        setResult(RESULT_OK, mIntent);
        activityExit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        setExitAnimation();
    }

    /**
     * Each call makes a fresh GetWebSettingTask with its own progress dialog and passes the query
     * names as its arguments; results go to listener, not to this activity.
     */
    protected void getParamsFromWeb(
            GetWebSettingTask.OnGetCompleteListener listener,
            String... queries) {
        mGetWebSettingTadk = new GetWebSettingTask(this, listener,
                ProgressDialogUtils.getProgressDialog(this));
        mGetWebSettingTadk.executeOnExecutor(FULL_TASK_EXECUTOR, queries);
    }

    /**
     * Codes without a case fall through the switch and show no toast.
     */
    protected void showErrorToast(int error) {
        switch (error) {
            case ERROR_PASSWORD_UNMATCHED:
                Toast.makeText(this, R.string.DM_SetUI_Password_Unmatched, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_TOOSHORT:
                Toast.makeText(this, R.string.DM_Error_PWD_Short, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SSID:
                Toast.makeText(this, R.string.DM_Error_SSID_Short, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PATAMATER:
                Toast.makeText(this, R.string.DM_SetUI_Error_Paramater, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_GETPARAMETER:
                Toast.makeText(this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NOT_CHANGED:
                Toast.makeText(this, R.string.DM_Error_No_Change, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_CHAR_ILLEGAL:
                Toast.makeText(this, R.string.DM_SetUI_Char_Illegal, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    protected void showToast(int info) {
        switch (info) {
            case INFO_CONNECT_SUCCESSED:
                Toast.makeText(this, R.string.DM_SetUI_Connect_Successed, Toast.LENGTH_SHORT).show();
                break;
            case INFO_CONNECT_FAILED:
                Toast.makeText(this, R.string.DM_SetUI_Connect_Failed, Toast.LENGTH_SHORT).show();
                break;
            case INFO_CONNECT_WIFI:
                Toast.makeText(this, R.string.DM_SetUI_Reconnect, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * This activity serves as both context and completion listener; which goes to the task
     * constructor, and param is the single execute argument.
     */
    protected void SetParamsToWeb(Object param, int which) {
        mSetWebSettingTask = new SetWebSettingTask(this, this, which);
        mSetWebSettingTask.executeOnExecutor(FULL_TASK_EXECUTOR, param);
    }

    public WaitRestartDialog getWaitDialog() {
        return mWaitRestartDialog;
    }

    /**
     * Prefers the device-reported r.delay over the fallback second: with delay "30" the dialog
     * gets 30 whatever second is. A non-numeric delay makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    protected void showWaitRestartDialog(Return r, int second) {
        if (r != null && r.delay != null) {
            showWaitingRestartDialog(this, BaseActivity.this,
                    Integer.parseInt(r.delay),
                    R.style.dm_lib_wifi_Dialog,
                    WHICH_BASE);
        } else {
            showWaitingRestartDialog(this, BaseActivity.this,
                    second,
                    R.style.dm_lib_wifi_Dialog,
                    WHICH_BASE);
        }
    }

    /**
     * Uses the same delay choice as the Return overload, but only when the device reported a delay
     * does it also start a CheckIntenetTask for ssid and connectRemoteAp; otherwise only the
     * dialog opens, using second.
     */
    protected void showWaitRestartDialog(WebParameterManage mWebParameterManage, String ssid, RemoteAP connectRemoteAp, int second) {
        if (mWebParameterManage.getReturn() != null && mWebParameterManage.getReturn().delay != null) {
            showWaitingRestartDialog(this, BaseActivity.this,
                    Integer.parseInt(mWebParameterManage.getReturn().delay),
                    R.style.dm_lib_wifi_Dialog,
                    WHICH_BASE);
            // Stops any check left from an earlier call before its reference is replaced.
            if (mCheckIntenetTask != null) {
                mCheckIntenetTask.stop();
            }
            mCheckIntenetTask = new CheckIntenetTask(this, ssid, connectRemoteAp, new CheckIntenetTask.CheckIntenetTaskListener() {
                @Override
                public void onResult(boolean result, CheckIntenetTask.Detail detail) {
                    // A false result does nothing and leaves the dialog up; the dismiss runs on
                    // the listener's thread, while the toast and refreshUI go through handler.
                    if (result) {
                        hismissWaitRestarDialog();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Connect_Successed, Toast.LENGTH_SHORT).show();
                                refreshUI();
                            }
                        });
                    }
                }
            });
            mCheckIntenetTask.start();
        } else {
            showWaitingRestartDialog(this, BaseActivity.this,
                    second,
                    R.style.dm_lib_wifi_Dialog,
                    WHICH_BASE);
        }
    }

    /**
     * Each call stores a new dialog in mWaitRestartDialog, the one getWaitDialog and
     * hismissWaitRestarDialog use; exceptions from building or showing it are swallowed.
     */
    public void showWaitingRestartDialog(Context mContext,
                                         android.content.DialogInterface.OnClickListener l,
                                         final int delay,
                                         final int theme,
                                         final int which) {
        try {
            mWaitRestartDialog = new WaitRestartDialog(mContext, l, delay, theme, which);
            mWaitRestartDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Nulls the field after dismissing, so later calls from either watcher do nothing; exceptions
     * from dismiss are swallowed.
     */
    public void hismissWaitRestarDialog() {
        try {
            if (mWaitRestartDialog != null) {
                mWaitRestartDialog.dismiss();
                mWaitRestartDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Phases of the polling thread: waiting for the phone to leave curSSID, left and trying to
     * rejoin, rejoined and polling the device's RemoteAP.
     */
    private enum CheckState {
        ToDisconnect,
        DisConnected,
        Connected
    }

    /**
     * Polling thread that follows the phone through a device network change. It waits until the
     * gateway SSID differs from curSSID, rejoins curSSID once a scan finds it, and then asks the
     * device whether its RemoteAP link to connectRemoteAp.ssid is up (status "0"). Each pass ends
     * with a 500 ms sleep.
     */
    private void checkConnectTask(final WaitRestartDialog mWaitRestartDialog, final String curSSID, final RemoteAP connectRemoteAp) {
        checkConnectThread = new StoppableThread() {
            private static final String TAG = "checkConnectThread";
            private boolean isRun;
            WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);

            // Returns true or false only when the RemoteAP fetch succeeds and yields an object; a
            // failed fetch or a null result throws IOException, which the callers retry or log.
            private boolean isConnectedRemoteAP(RemoteAP connectRemoteAp)
                    throws IOException {
                if (mWebParameterManage.getParameterFromWeb("RemoteAP")) {
                    RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                    if (mRemoteAP != null) {
                        return (mRemoteAP.status.equals("0") && mRemoteAP.ssid.equals(connectRemoteAp.ssid));
                    }
                }
                throw new IOException();
            }

            // On success it waits 4 s, closes the dialog, posts the toast and refreshUI, and
            // clears isRun so the while loop ends after this pass.
            private boolean checkRemoteAP() throws IOException {
                boolean ret = false;
                if (isConnectedRemoteAP(connectRemoteAp)) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    hismissWaitRestarDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Connect_Successed, Toast.LENGTH_SHORT).show();
                            refreshUI();
                        }
                    });
                    isRun = false;
                    ret = true;
                }
                return ret;
            }

            public void run() {
                CheckState mCheckState = CheckState.ToDisconnect;
                this.isRun = true;
                WiFiConnectManage mWiFiConnectManage = new WiFiConnectManage(BaseActivity.this);
                while (isRun) {
                    String ssid = NetWorkUtils.getGatewaySSID(mContext);
                    // Example: a thread started on "DevA" moves to DisConnected on the first pass
                    // where the phone reports another SSID; the ToDisconnect RemoteAP poll below
                    // is then never reached again.
                    if (mCheckState == CheckState.ToDisconnect && !ssid.equals(curSSID)) {
                        mCheckState = CheckState.DisConnected;
                    } else if (mCheckState == CheckState.DisConnected) {
                        // Rejoining starts only once curSSID shows up in scan results; until then
                        // the state stays DisConnected and the loop keeps polling.
                        WifiAPData mWifiAPData = WiFiUtils.findDevice(mContext, curSSID);
                        if (mWifiAPData != null) {
                            WiFiUtils.WiFiConnectState state = WiFiUtils.getWiFiConnectStateBySSID(mContext, curSSID);
                            // Once connected, it waits 2 s, checks RemoteAP, and retries once
                            // after another 2 s if that throws; if both throw, the Connected
                            // branch keeps checking on later passes.
                            if (state == WiFiUtils.WiFiConnectState.CONNECTED) {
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
                                // Not connected yet: asks the system to join mWifiAPData, and the
                                // next pass looks again.
                                WiFiUtils.connect(mContext, mWifiAPData);
                            }
                        }
                    } else if (mCheckState == CheckState.Connected) {
                        try {
                            checkRemoteAP();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // This poll covers a phone that never leaves curSSID: a matching RemoteAP with
                    // status "0" ends the thread directly.
                    if (mCheckState == CheckState.ToDisconnect) {
                        boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                        if (ret) {
                            RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                            if (mRemoteAP != null) {
                                if (mRemoteAP.status.equals("0")
                                        && connectRemoteAp.ssid.equals(mRemoteAP.ssid)
                                        ) {
                                    try {
                                        Thread.sleep(4000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    hismissWaitRestarDialog();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Connect_Successed, Toast.LENGTH_SHORT).show();
                                            refreshUI();
                                        }
                                    });
                                    // Returns straight out of run, skipping the isRun reset and
                                    // super.run below.
                                    return;
                                }
                            }
                        }
                    }
                    try {
                        // Half-second pace between passes; the interrupt in destroy cuts this
                        // sleep short, and the cleared isRun then ends the loop.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isRun = false;
                super.run();
            }

            // StoppableThread declares destroy(), so closeCheckConnectThread reaches this version.
            // It clears isRun, interrupts any sleep and aborts web requests in
            // progress.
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
        checkConnectThread.start();
    }

    protected void refreshUI() {
    }

    /** Lets closeCheckConnectThread call the thread's own destroy(): Java 11 and later have none. */
    private abstract static class StoppableThread extends Thread {
        public abstract void destroy();
    }

    /**
     * Stops both watchers and clears their references, so a repeated call does nothing.
     */
    protected void closeCheckConnectThread() {
        if (checkConnectThread != null) {
            checkConnectThread.destroy();
            checkConnectThread = null;
        }
        if (mCheckIntenetTask != null) {
            mCheckIntenetTask.stop();
            mCheckIntenetTask = null;
        }
    }

    /**
     * Set or replaced by the second showWaitRestartDialog overload and cleared by
     * closeCheckConnectThread.
     */
    CheckIntenetTask mCheckIntenetTask = null;

    @Override
    protected void onDestroy() {
        closeCheckConnectThread();
        super.onDestroy();
    }

    /**
     * mTextTitle stays null if init failed, and then this throws NullPointerException.
     */
    protected void setTitleText(String str) {
        mTextTitle.setText(str);
    }

    /**
     * Opens the Wi-Fi connect screen, broadcasts ACTION_GOTO_WIFI_ACTIVITY to any registered
     * receivers, then finishes this screen.
     */
    protected void gotoWiFiConnectActivity() {
        startActivity(WiFiConnectActivity.class);
        Intent it = new Intent();
        it.setAction(ACTION_GOTO_WIFI_ACTIVITY);
        sendBroadcast(it);
        finish();
    }
}
