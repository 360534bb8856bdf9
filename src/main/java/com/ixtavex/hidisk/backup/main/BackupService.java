/*
 * Runs an automatic backup pass as an Android service. A start command carrying a backUp_Type
 * extra launches a worker thread, provided none is running and the stored per-disk settings enable
 * auto backup. That thread backs up contacts and then media, in that order. Progress from the two
 * backup engines goes to handlers that bound clients register, and media progress is also copied
 * into static fields guarded by syncObject. A stop broadcast or destruction clears the phase flags
 * and cancels whichever engine is current; when a pass ends the thread resets State_Bu, broadcasts
 * a state update and notifies the web host.
 */
package com.ixtavex.hidisk.backup.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.baselib.BaseValue;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.dir.BackupMediaImpl;
import com.ixtavex.hidisk.backup.model.BackupInfoType;
import com.ixtavex.hidisk.backup.tools.AbstractBackupFile;
import com.ixtavex.hidisk.backup.tools.BackupFileListener;
import com.ixtavex.hidisk.backup.tools.BackupInfoFactory;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;
import com.ixtavex.hidisk.backup.tools.IBackupInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BackupService extends Service {

    private static final String Tag = "BackupService";

    public static final int BUTYPE_MEDIA = 0;
    public static final int BUTYPE_CONTACTS = 1;

    public static final String BUCKUP_TYPE = "BUCKUP_TYPE";

    public static final int PRO_TYPE_MEDIA = 0;
    public static final int PRO_TYPE_CONTACTS = 1;

    public static final String ACTION_BACKUP_MORE_THAN_4G = "ACTION_BACKUP_MORE_THAN_4G";
    public static final String ACTION_BACK_NO_SPACE = "ACTION_BACK_NO_SPACE";
    public static final String ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS = "ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS";

    public static final String ACTION_STOP_BACKUP = "ACTION_STOP_BACKUP_DMHiDisk";
    public static final String State_Update_Action = "State_Update_Action_DMHiDisk";

    public static final String KEY_PRO = "KEY_PRO";
    public static final String KEY_MAX = "KEY_MAX";
    public static final String KEY_TOTAL_LEFT = "KEY_TOTAL_LEFT";
    public static final String KEY_TOTAL_PATH = "KEY_TOTAL_PATH";
    public static final String KEY_TOTAL_FINISH = "KEY_TOTAL_FINISH";

    public static final boolean DEFAULT_BAK_IMAGE = false;
    public static final boolean DEFAULT_BAK_VIDEO = false;
    public static final boolean DEFAULT_BAK_CONTACTS = true;

    /**
     * The worker thread sets this to false when a pass ends; nothing in this class sets it to
     * true.
     */
    public static boolean State_Bu = false;

    /**
     * The tran_* fields hold the latest media progress, written together under syncObject by
     * backupFileListener.onProgress, so readers should lock syncObject to get a consistent set.
     */
    public static int tran_left = 0;

    public static long tran_pro = 0;

    public static long tran_max = 0;

    public static String tran_path = null;

    public static boolean tran_finish = false;

    /**
     * Created in onCreate, so it is null until the service has been created once, and locking on
     * it before then throws NullPointerException.
     */
    public static Object syncObject = null;

    public static Message mediaProMes = null;

    /**
     * Set by the media completion callback only when the list is non-empty, and nulled in
     * onDestroy; receivers of ACTION_BACKUP_MORE_THAN_4G read the file names from here because the
     * broadcast carries no extras.
     */
    public static List<String> moreThan4GList;

    public static List<String> ContainSpecialSymbolsList;

    /**
     * Created unstarted in onCreate, so isAlive() is false until onStartCommand starts a fresh
     * instance.
     */
    private BUThread buThread;

    private BackupReciver mBackupReciver;

    private Handler mediaHandler = null;

    private Handler contactsHandler = null;

    /**
     * Set by the worker before each phase; clearContactsBU and clearMediaBU use it to decide which
     * engine to cancel.
     */
    private int curBUType = 0;

    private int taskID = 0;

    private final IBinder mBinder = new BackupBinder();

    private LinkedList<Integer> butaskList = new LinkedList<>();

    /**
     * The engine references are kept in fields so that a stop request from another thread can call
     * cancel() on the running engine.
     */
    private AbstractBackupFile abstractBackupFile = null;

    private IBackupInfo backupInfo = null;

    /**
     * AutoBakOpen overwrites these two flags from the settings, and a stop clears them; each phase
     * checks its flag first, so a phase that has not started yet is skipped.
     */
    private boolean buContacts = true;

    private boolean buMedia = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(Tag, "onCreate");
        butaskList.offer(BUTYPE_CONTACTS);
        butaskList.offer(BUTYPE_MEDIA);
        syncObject = new Object();
        this.buThread = new BUThread();
        this.mBackupReciver = new BackupReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP_BACKUP);
        filter.addAction("ACTION_STOP_ALL_OPERATE_DMHiDisk");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregisterReceiver throws on an unknown receiver.
        registerReceiver(mBackupReciver, filter);
    }

    /**
     * The handler receives what=0 messages with a KEY_* bundle; with a null handler, media
     * progress still reaches the static tran_* fields.
     */
    public void setMediaHandler(Handler mediaH) {
        this.mediaHandler = mediaH;
    }

    public void setContactsHandler(Handler contactsHandler) {
        this.contactsHandler = contactsHandler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }


    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Tag, "onstartCommand");
        if (intent != null && intent.getExtras() != null) {
            // The extra's value only has to differ from -1; it does not choose which backup types
            // run.
            int type = intent.getExtras().getInt("backUp_Type", -1);
            // While a pass is active, further start commands are ignored rather than queued.
            if (type != -1 && (!buThread.isAlive())) {
                if (AutoBakOpen()) {
                    // A finished Thread cannot be started again, so each pass gets a new instance.
                    buThread = new BUThread();
                    buThread.start();
                }
            }
        }
        // The system will not recreate the service to resume a killed pass.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.moreThan4GList = null;
        this.ContainSpecialSymbolsList = null;
        // Flags are cleared before cancelling, so the worker also skips any phase it reaches after
        // the running one is cancelled.
        clearCInQueue();
        clearMInQueue();
        clearContactsBU();
        clearMediaBU();
        unregisterReceiver(mBackupReciver);
        super.onDestroy();
        Log.d(Tag, "onDestroy");
    }

    /**
     * 自动备份是否开启
     *
     * @return true/false 是否开启
     */
    private boolean AutoBakOpen() {
        // Reads the settings record for StaticVariate.mac and returns false for a null mac, a
        // missing record or an IOException. Example: autoBak=1, bakOnOff=0, bakContacts=1 gives
        // true, with buMedia=false and buContacts=true.
        BakSetDBManager bakSetM;
        boolean ret = false;
        try {
            bakSetM = new BakSetDBManager(BackupService.this);
            if (bakSetM == null) {
                return false;
            }

            String disk_mac = StaticVariate.mac;
            if (disk_mac == null) {
                // This early return is outside the try/finally below, so the database is closed
                // here explicitly.
                bakSetM.closeDB();
                return false;
            }
            BakSetBean bsBean;
            // The finally block closes the database even when the query throws.
            try {
                bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
            } finally {
                bakSetM.closeDB();
            }
            if (bsBean == null) {
                return false;
            }
            boolean selectAuto = bsBean.autoBak == 1 ? true : false;
            boolean selectImage = bsBean.bakOnOff == 1 ? true : false;
            boolean selectContacts = bsBean.bakContacts == 1 ? true : false;
            buContacts = selectContacts;
            buMedia = selectImage;
            ret = selectAuto && (selectImage || selectContacts);
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    public void clearContactsBU() {
        // Cancels only while the worker is alive and in its contacts phase, so a call at any other
        // time does nothing.
        if (this.buThread.isAlive() && this.curBUType == BUTYPE_CONTACTS && backupInfo != null) {
            backupInfo.cancel();
        }
    }

    public void clearMediaBU() {
        if (this.buThread.isAlive() && this.curBUType == BUTYPE_MEDIA && this.abstractBackupFile != null) {
            this.abstractBackupFile.cancel();
        }
    }

    public void clearMInQueue() {
        // Only prevents a media phase that has not started; clearMediaBU stops one already
        // running.
        buMedia = false;
    }

    public void clearCInQueue() {
        buContacts = false;
    }


    /**
     * BUTYPE_CONTACTS
     * 备份contacts相关的信息
     */
    private int backupCONTACTInfo() {
        // Returns 11 when skipped by the flag or the user setting and 13 when the setting cannot
        // be read; BUThread ignores the result.
        if (!buContacts) {
            return 11;
        }
        try {
            // The setting is read again here, so a change made after AutoBakOpen still takes
            // effect.
            if (!this.checkUserCOnOff()) {
                return 11;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return 13;
        }

        // Stored in the field before backup() runs, so clearContactsBU on another thread can reach
        // it during the call.
        backupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS, this,
                backupInfoListener);
        int ret = backupInfo.backup();
        return ret;
    }

    /**
     * Progress messages carry KEY_PRO, KEY_MAX and KEY_TOTAL_FINISH=false; the completion message
     * carries only KEY_TOTAL_FINISH=true, and result, errorCode and message are not forwarded.
     */
    BackupInfoListener backupInfoListener = new BackupInfoListener() {

        @Override
        public void onProgress(long progress, long max) {
            if (contactsHandler != null) {
                Message mes = new Message();
                mes.what = 0;
                Bundle bundle = new Bundle();
                bundle.putLong(KEY_PRO, progress);
                bundle.putLong(KEY_MAX, max);
                bundle.putBoolean(KEY_TOTAL_FINISH, false);
                mes.setData(bundle);
                contactsHandler.sendMessage(mes);
            }
        }

        @Override
        public void onCompleted(boolean result, int errorCode, String message) {

            if (contactsHandler != null) {
                Message mes = new Message();
                mes.what = 0;
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_TOTAL_FINISH, true);
                mes.setData(bundle);
                contactsHandler.sendMessage(mes);
            }
        }
    };


    /**
     * BUTYPE_MEDIA
     * 备份media 相关的信息
     */
    private int backupMediaDir() {
        if (!buMedia) {
            return 11;
        }
        BakSetDBManager bakSetM;
        try {
            bakSetM = new BakSetDBManager(BackupService.this);
            if (bakSetM == null) {
                return 13;
            }
            String disk_mac = StaticVariate.mac;
            BakSetBean bsBean;
            try {
                bsBean = bakSetM.getDiskBakSetting(disk_mac);
            } finally {
                bakSetM.closeDB();
            }
            if (bsBean == null) {
                return 13;
            }
            // Media runs on bakImage or bakVideo, not on bakOnOff, which AutoBakOpen checks.
            // Example: bakOnOff=1 with bakImage=0 and bakVideo=0 returns 11 without creating an
            // engine.
            boolean selectImage = bsBean.bakImage == 1 ? true : false;
            boolean selectVideo = bsBean.bakVideo == 1 ? true : false;
            if (!selectImage && !selectVideo) {
                return 11;
            } else {
                // Assigned to the field before backup() so that clearMediaBU can cancel it while
                // it runs.
                abstractBackupFile = new BackupMediaImpl(this);
                abstractBackupFile.setBackupFileListener(backupFileListener);
                int ret = abstractBackupFile.backup();
                return ret;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 13;
        }
    }

    /**
     * A missing settings record is turned into an IOException, which backupCONTACTInfo maps to 13.
     */
    private boolean checkUserCOnOff() throws IOException {
        BakSetDBManager bakSetM = new BakSetDBManager(this);
        BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
        bakSetM.closeDB();
        if (bsBean == null) {
            throw new IOException("bakSetM == null");
        }
        return bsBean.bakContacts == 1;
    }

    private BackupFileListener backupFileListener = new BackupFileListener() {

        @Override
        public void onProgress(long progress, long max, int current, long totalProgress,
                               long totalMax, int total, String mFileName) {
            Message mes = new Message();
            mes.what = 0;
            Bundle bundle = new Bundle();
            // The count of files still to go, e.g. total 10 and current 3 give 7.
            bundle.putInt(KEY_TOTAL_LEFT, total - current);
            bundle.putLong(KEY_PRO, progress);
            bundle.putLong(KEY_MAX, max);
            bundle.putString(KEY_TOTAL_PATH, mFileName);
            bundle.putBoolean(KEY_TOTAL_FINISH, false);
            mes.setData(bundle);
            // All five fields are written in one locked block, so a reader holding syncObject
            // never sees path and progress from different files.
            synchronized (syncObject) {
                tran_left = total - current;
                tran_pro = progress;
                tran_max = max;
                tran_path = mFileName;
                tran_finish = false;
            }
            if (mediaHandler != null) {
                mediaHandler.sendMessage(mes);
            }
        }

        @Override
        public void onCompleted(boolean result, int errorCode, String message,
                                List<String> moreThan4GList, List<String> ContainSpecialSymbolsList) {
            if (mediaHandler != null) {
                Message mes = new Message();
                mes.what = 0;
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_TOTAL_FINISH, true);
                mes.setData(bundle);
                mediaHandler.sendMessage(mes);
            }

            // Only non-empty lists are stored and announced; an empty or null list leaves the
            // earlier static value in place.
            if (moreThan4GList != null && moreThan4GList.size() > 0) {
                BackupService.this.moreThan4GList = moreThan4GList;
                sendBroadcast(new Intent(BackupService.ACTION_BACKUP_MORE_THAN_4G));
            }

            if (ContainSpecialSymbolsList != null && ContainSpecialSymbolsList.size() > 0) {
                BackupService.this.ContainSpecialSymbolsList = ContainSpecialSymbolsList;
                sendBroadcast(new Intent(BackupService.ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS));
            }

            // 16: no space left on the device
            if (errorCode == 16) {
                Intent brcIt = new Intent(BackupService.ACTION_BACK_NO_SPACE);
                sendBroadcast(brcIt);
            }
        }
    };

    /**
     * The broadcast has no extras; receivers read State_Bu for the new state.
     */
    private void sendUpdateBUStateBroadcast() {
        Intent intent = new Intent(State_Update_Action);
        sendBroadcast(intent);
    }

    class BackupReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();

            // Both actions do the same thing: they clear both phases and cancel whichever engine
            // is running.
            if (mAction.equals(ACTION_STOP_BACKUP) || mAction.equals("ACTION_STOP_ALL_OPERATE_DMHiDisk")) {
                clearCInQueue();
                clearMInQueue();
                clearContactsBU();
                clearMediaBU();
            }
        }
    }

    /**
     * The phase order is fixed: contacts first, then media.
     */
    private class BUThread extends Thread {
        @Override
        public void run() {
            // curBUType is updated before each phase, so a stop cancels the engine that is
            // actually running.
            BackupService.this.curBUType = BUTYPE_CONTACTS;
            BackupService.this.backupCONTACTInfo();
            BackupService.this.curBUType = BUTYPE_MEDIA;
            BackupService.this.backupMediaDir();
            // Reached after every pass, including one where both phases were skipped or cancelled.
            BackupService.State_Bu = false;
            BackupService.this.sendUpdateBUStateBroadcast();
            // Runs on the worker thread, so this network call is kept off the main thread; a
            // SyncSystem built with "0" goes to BaseValue.Host after each pass.
            WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
            mWebParameterManage.setParameterToWeb(new SyncSystem("0"));
        }

    }

    /**
     * Bound clients in the same process get the service instance through this binder and use it to
     * install their progress handlers.
     */
    public class BackupBinder extends Binder {
        public BackupService getService() {
            return BackupService.this;
        }
    }

    public static enum BuckupType {
        BUTYPE_MEDIA, BUTYPE_CONTACTS
    }

}
