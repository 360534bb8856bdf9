/*
 * Shows a master switch for automatic backup to the connected disk, keyed by StaticVariate.mac,
 * plus two buttons that open the media and contacts backup settings and are visible only while the
 * switch is on. The switch state lives in that disk's row in BakSetDBManager. Switching on for a
 * known disk sets autoBak to 1 and starts BackupService. For an unknown disk, a confirm dialog
 * creates the row on a worker thread, then mHandler applies the UI change on the main thread.
 * Switching off sets autoBak to 0 and clears the service's work through the binding made in
 * onStart and released in onStop. BakReceiver, alive from onCreate to onDestroy, refreshes the
 * buttons' running indicators from static flags of the backup implementations.
 */
package com.ixtavex.hidisk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.backup.contacts.BackupInfoContactsImpl;
import com.ixtavex.hidisk.backup.contacts.ContactsConfig;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.dir.BackupMediaImpl;
import com.ixtavex.hidisk.backup.main.BackupBroadcastReceiver;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.BackupInfoType;
import com.ixtavex.hidisk.backup.model.BakStorageInfo;
import com.ixtavex.hidisk.backup.model.RecoverMode;
import com.ixtavex.hidisk.backup.tools.BackupInfoFactory;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;
import com.ixtavex.hidisk.backup.tools.GetBakLocationTools;
import com.ixtavex.hidisk.backup.tools.IBackupInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 备份菜单
 */
public class BackupSelectActivity extends BackupBaseActivity {

    private static final String Tag = "BackupSelectActivity";

    /**
     * Set by mConnection only while bound, so it is null before the connection callback arrives,
     * after onServiceDisconnected and after onStop; the switch-off path checks for null before
     * use.
     */
    BackupService backupService;

    Context mContext;

    /**
     * cbvMainOnOff is the master switch; cbvToMedia and cbvToContacts open the sub-settings and
     * are hidden by updateToButtonUI(false) whenever the master is shown off.
     */
    CustomButtonView1 cbvMainOnOff, cbvToMedia, cbvToContacts;

    BakReceiver bakReceiver;

    ImageView titlebar_left;

    //数据库操作
    BakSetDBManager bakManager = null;

    TextView tvMediaBakFolder, tvTitle;

    ArrayList<ContactsConfig> testList;

    /**
     * Sent by the confirm dialog's worker thread only after the disk's settings row has been
     * stored.
     */
    private static final int WHAT_CONFIRM_DIALOG_OK_BUTTON = 0x0;

    /**
     * Created on the main thread with no explicit Looper, so handleMessage runs there and may
     * touch views that the worker thread in showConfirmDialog cannot.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_CONFIRM_DIALOG_OK_BUTTON:
                    cbvMainOnOff.setToogleState(true, false);
                    BackupBroadcastReceiver.startBackup(BackupSelectActivity.this);
                    updateToButtonUI(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstancseState) {
        super.onCreate(savedInstancseState);

        setContentView(R.layout.activity_backup_select);

        mContext = this;

        try {
            // Opening the settings database can throw IOException; the user then sees the
            // local-no-space message and the activity is finished.
            bakManager = new BakSetDBManager(this);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ra_catch_full", e.toString());
            DMToast.showToast(this, getString(R.string.DM_Remind_Operate_Local_NoSize),
                    Toast.LENGTH_LONG);
            finish();
        }

        tvMediaBakFolder = (TextView) findViewById(R.id.tv_media_bak_folder);

        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvTitle.setText(getString(R.string.DM_Backup_Main_Title));

        cbvToMedia = (CustomButtonView1) findViewById(R.id.cbv_bu_to_media);
        cbvToMedia.setTitle(getString(R.string.DM_Backup_Album_Title));

        cbvToContacts = (CustomButtonView1) findViewById(R.id.cbv_bu_to_contacts);
        cbvToContacts.setTitle(getString(R.string.DM_Backup_Address_Title));
        cbvToContacts.getTitleIV().setVisibility(View.VISIBLE);
        cbvToContacts.getTitleIV().setImageResource(R.drawable.contacts_bak_icon_small);

        cbvMainOnOff = (CustomButtonView1) findViewById(R.id.cbv_bu_main_onoff);
        cbvMainOnOff.setToToogle();
        // Each branch of the click listener below that changes the switch sets its state itself
        // through setToogleState.
        cbvMainOnOff.setEnableAutoToogleState(false);
        cbvMainOnOff.setTitle(getString(R.string.DM_Auto_Backup_To_Disk));

        tvMediaBakFolder.setText(StaticVariate.PHONE_MODEL);
        cbvMainOnOff.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
            @Override
            public void onClick(boolean toogleOn) {
                // Without a connected disk MAC there is no settings row to read or write, so only
                // a toast is shown and the switch is left as it was.
                if (StaticVariate.mac == null) {
                    DMToast.showToast(BackupSelectActivity.this, R.string.DM_Dont_Connect_Disk);
                } else {

                    if (toogleOn) {

                        // A disk with an existing row only needs its autoBak flag changed; a disk
                        // without one goes through the dialog, which creates the row.
                        if (bakManager.existDiskMac(StaticVariate.mac)) {

                            cbvMainOnOff.setToogleState(true, false);
                            // update DB
                            BakSetBean bean = bakManager.getDiskBakSetting(StaticVariate.mac);
                            bean.autoBak = 1;
                            bakManager.updateDiskMac(bean);

                            // update service

                            Intent buIntent = new Intent(BrothersApplication.sApplication,
                                    BackupService.class);
                            buIntent.putExtra("backUp_Type", 1);
                            // Started through the application context, so the request is not tied
                            // to this activity's lifetime.
                            BrothersApplication.sApplication.startService(buIntent);

                            updateToButtonUI(true);
                        } else {
                            // Dialog
                            showConfirmDialog();
                        }
                    } else {
                        // Switching off reads this disk's row, writes autoBak 0 and then clears
                        // the service's queued and running backups.
                        cbvMainOnOff.setToogleState(false, false);
                        // 数据库

                        BakSetBean bean = bakManager.getDiskBakSetting(StaticVariate.mac);
                        bean.autoBak = 0;
                        bakManager.updateDiskMac(bean);

                        // Copied into a final local because the Runnable needs a final value and
                        // the field can become null through onServiceDisconnected while the thread
                        // runs.
                        final BackupService service = backupService;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // If the service is not bound at this moment, nothing is cleared,
                                // though the database already holds autoBak 0.
                                if (service == null) {
                                    return;
                                }
                                service.clearCInQueue();
                                service.clearMInQueue();
                                service.clearContactsBU();
                                service.clearMediaBU();

                            }
                        }).start();

                        updateToButtonUI(false);
                    }

                    // Also recorded when switching on leads to the dialog, even if that dialog is
                    // then cancelled.
                    if (toogleOn) {
                        DMStatistics.DMAS_Statistics(mContext, "Backup_Master_Open");
                    } else {
                        DMStatistics.DMAS_Statistics(mContext, "Backup_Master_Close");
                    }

                }
            }
        });

        cbvToMedia.getTitleIV().setImageResource(R.drawable.media_bak_icon_small);
        cbvToMedia.getTitleIV().setVisibility(View.VISIBLE);

        bakReceiver = new BakReceiver();
        IntentFilter bakFilter = new IntentFilter();
        bakFilter.addAction("State_Update_Action_DMHiDisk");
        // Unregistered only in onDestroy, so refreshes keep arriving while the activity is
        // stopped.
        registerReceiver(bakReceiver, bakFilter);

        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
        titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        cbvToMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the user comes back, onStart re-reads the database, so an Open/Close change
                // made on that screen shows in the summary.
                Intent intent = new Intent(BackupSelectActivity.this, BackupMediaActivity.class);
                startActivity(intent);
            }
        });

        cbvToContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BackupSelectActivity.this, BackupContactsActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, BackupService.class);
        // The connection callback arrives later, so backupService can still be null right after
        // this call.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // The database is read again on every start, so the switch and the summaries follow
        // changes made on other screens.
        initUI_OnOff_Vis();
        updateRefreshing();

    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder that BackupService returns in this process.
            backupService = ((BackupService.BackupBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backupService = null;
        }
    };

    @Override
    protected void onStop() {
        // Pairs with bindService in onStart; after this, backupService is no longer updated.
        unbindService(mConnection);
        super.onStop();
    }

    /** 恢复联系人 */
    private void recoverCONTACTInfo(ContactsConfig cc) {
        // Restores the contacts in cc with RecoverMode.REPLACE; progress and completion go to
        // backupInfoListener, whose callbacks do nothing.
        IBackupInfo backupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this,
                backupInfoListener);
        backupInfo.recover(RecoverMode.REPLACE, cc);
    }

    // 备份的监听事件
    BackupInfoListener backupInfoListener = new BackupInfoListener() {

        @Override
        public void onProgress(long total, long position) {

        }

        @Override
        public void onCompleted(boolean success, int code, String message) {

        }
    };

    /**
     * 根据该设备的备份设置初始化总开关和子按钮的显示
     */

    private void initUI_OnOff_Vis() {

        // If existDiskMac reports a row but the read returns null, the settings file is treated as
        // damaged.
        if (bakManager.existDiskMac(StaticVariate.mac)) {

            // init data;
            // 得到与该设备的备份设置信息。

            BakSetBean bean = bakManager.getDiskBakSetting(StaticVariate.mac);
            // The file is deleted and the manager reopened, so the next start sees an empty
            // database and the switch shows off with the sub-buttons hidden.
            if (bean == null)
            {
                String path = StaticVariate.SETTING_DB_PATH + "backup_DMdisk_setting_DMHiDisk.db";
                File file = new File(path);
                if (file.exists())
                {
                    // 删除文件
                    file.delete();
                    // 重新创建
                    bakManager.closeDB();
                    // A reopen failure is handled as in onCreate: a toast, then finish; the switch
                    // is still set off below.
                    try
                    {
                        bakManager = new BakSetDBManager(BackupSelectActivity.this);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        DMToast.showToast(BackupSelectActivity.this, getString(R.string.DM_Remind_Operate_Local_NoSize),
                                Toast.LENGTH_LONG);
                        finish();
                    }
                }
                cbvMainOnOff.setToogleState(false, false);
                updateToButtonUI(false);
                return;
            }
            // Only autoBak 1 counts as on. For example, autoBak 0 shows the switch off and removes
            // both sub-buttons.
            cbvMainOnOff.setToogleState(bean.autoBak == 1, false);
            updateToButtonUI((bean.autoBak == 1 ? true : false));

        } else {
            cbvMainOnOff.setToogleState(false, false);
            updateToButtonUI(false);

        }
    }

    /**
     * 判断媒体文件备份是否打开
     *
     * @return
     * @Title isMediaBUOpen
     */
    private boolean isMediaBUOpen() {

        BakSetBean bsBean = bakManager.getDiskBakSetting(StaticVariate.mac);
        // Only bakOnOff 1 reads as open; reached only through updateSummary while the master
        // switch is shown on.
        return bsBean.bakOnOff == 1 ? true : false;
    }

    /**
     * 判断联系人备份是否打开
     *
     * @return
     * @Title isContactsBUOpen
     */
    private boolean isContactsBUOpen() {
        BakSetBean bsBean = bakManager.getDiskBakSetting(StaticVariate.mac);
        // Only bakContacts 1 reads as open; any other value shows the contacts button as closed.
        return bsBean.bakContacts == 1 ? true : false;
    }

    /**
     * 更新button 的summary状态
     *
     * @Title updateSummary
     */
    private void updateSummary() {
        // For example, bakOnOff 1 and bakContacts 0 give "Open" under media and "Close" under
        // contacts.
        if (isMediaBUOpen()) {
            cbvToMedia.setSummary(getString(R.string.DM_Backup_Open));
        } else {
            cbvToMedia.setSummary(getString(R.string.DM_Backup_Close));
        }
        if (isContactsBUOpen()) {
            cbvToContacts.setSummary(getString(R.string.DM_Backup_Open));
        } else {
            cbvToContacts.setSummary(getString(R.string.DM_Backup_Close));
        }
    }

    /**
     * 根据当前备份状态更新按钮的刷新显示
     */

    private void updateRefreshing() {
        try {
            // State 0 is shown while the static media flag is set and 1 otherwise; the contacts
            // button uses its own flag in the same way.
            if (BackupMediaImpl.State_Bu_Media) {

                cbvToMedia.setTextandImageState(0);
            } else {
                cbvToMedia.setTextandImageState(1);
            }

            if (BackupInfoContactsImpl.State_Bu_Contacts) {
                cbvToContacts.setTextandImageState(0);

            } else {
                cbvToContacts.setTextandImageState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class BakReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action refreshes the indicators; it matches the single action added to
            // bakFilter.
            if (action.equals("State_Update_Action_DMHiDisk")) {
                updateRefreshing();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bakReceiver);
        // closeDB runs only when a manager exists; initUI_OnOff_Vis may have replaced it with a
        // reopened one.
        if (bakManager != null) {
            bakManager.closeDB();
        }
        super.onDestroy();
    }

    /**
     * Showing the buttons first reads this disk's row for the summaries, so pass true only when
     * that row exists.
     */
    private void updateToButtonUI(boolean show) {
        if (!show) {
            cbvToContacts.setVisibility(View.GONE);
            cbvToMedia.setVisibility(View.GONE);
        } else {
            updateSummary();
            cbvToContacts.setVisibility(View.VISIBLE);
            cbvToMedia.setVisibility(View.VISIBLE);
        }
    }

    private void showConfirmDialog() {
        MessageDialog builder = new MessageDialog(BackupSelectActivity.this);
        builder.setMessage(getString(R.string.DM_Disk_Backup_Dialog_Auto_Bak_Message));
        builder.setTitleContent(getString(R.string.DM_Disk_Backup_Dialog_Title_Tip));
        builder.setLeftBtn(getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel hides the sub-buttons; the switch was never set on, so it stays
                        // off.
                        updateToButtonUI(false);
                    }
                });
        builder.setRightBtn(getString(R.string.DM_Vod_Dialog_Logout_Ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 设备id存到数据库中，路径默认选择容量最大的盘存储
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // With no storage info, no row is written and the switch stays
                                // off.
                                BakStorageInfo tmp = BrothersApplication.getMaxBakStorageInfo();

                                if (tmp == null) {
                                    return;
                                }

                                // The row takes the chosen storage's name, a new media folder
                                // under that storage and its byte size; the other fields are
                                // passed as fixed numbers.
                                BakSetBean bean = new BakSetBean(StaticVariate.mac, 1, 1, 0, 0,
                                        tmp.storageName, GetBakLocationTools
                                        .getNewMediaBakFolder(tmp.storageName), tmp.storageByte,
                                        0, 0);
                                // If the insert fails while the database file exists, the file is
                                // taken as damaged: it is deleted, the manager is reopened on a
                                // fresh file and the insert is tried once more. If no insert
                                // succeeds, nothing more is done and the switch stays off.
                                boolean res = bakManager.addDiskSetting(bean);
                                if (!res)
                                {
                                    String path = StaticVariate.SETTING_DB_PATH + "backup_DMdisk_setting_DMHiDisk.db";
                                    File file = new File(path);
                                    if (file.exists())
                                    {
                                        // 删除文件
                                        file.delete();
                                        // 重新创建
                                        bakManager.closeDB();
                                        try
                                        {
                                            bakManager = new BakSetDBManager(BackupSelectActivity.this);
                                        }
                                        catch (IOException e1)
                                        {
                                            e1.printStackTrace();
                                            DMToast.showToast(BackupSelectActivity.this, getString(R.string.DM_Remind_Operate_Local_NoSize),
                                                    Toast.LENGTH_LONG);
                                            finish();
                                            // Stops the thread so that no insert is attempted on
                                            // the manager that failed to open.
                                            return;
                                        }
                                        res = bakManager.addDiskSetting(bean);
                                    }

                                }
                                if (!res) {
                                    return;
                                }
                                // Reached only after an insert succeeded; the switch, the backup
                                // start and the buttons are then updated on the main thread.
                                mHandler.sendEmptyMessage(WHAT_CONFIRM_DIALOG_OK_BUTTON);
                            }
                        }).start();
                    }
                });
        builder.show();
    }
}
