/*
 * Sets up process-wide state when the app process starts: onCreate runs init, which records this
 * object in static fields, hands the context to config singletons, sets the statistics switch from
 * the version name and starts feedback; local folders, the process name lookup and crash reporting
 * follow. The static fields hold state that other classes read, such as the instance, two lock
 * objects and the backup storage list, whose largest entry getMaxBakStorageInfo picks.
 */
package com.ixtavex.hidisk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dm.statistics.DMStatistics;
import com.ixtavex.hidisk.backup.model.BakStorageInfo;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.hidisk.downloadprovider.platform.update.Update;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

public class BrothersApplication extends Application {
    private static final String ALIBAICHUAN_FEEDBACK_APPKEY = "YOUR_ALIBAICHUAN_APPKEY";
    public static final String ALIYUN_APPKEY = "YOUR_ALIYUN_APPKEY";
    public static final String ALIYUN_APPSECRET = "YOUR_ALIYUN_APPSECRET";
	
    public static Application sApplication;
    public static final Object SYNC_FILE_SCAN = new Object();
    public static final Object SYNC_MAC_SSID = new Object();
    
    /**
     * Null until init runs inside onCreate, so getInstance returns null before the application is
     * created.
     */
    private static BrothersApplication mInstance = null;
    public File cache;
    private static Update mUpdate;
    public static boolean hasStorageByte = true;
    public static ArrayList<BakStorageInfo> bakStorageList=null;
    @Override
    public void onCreate() {
        super.onCreate();
        // init goes first so the static instance fields and config context are already set when
        // the later calls run.
        init();
        FileOperationHelper.getInstance().initLocalFolders();
        AndroidConfig.getProcessName(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    };

    public static BrothersApplication getInstance() {
        return mInstance;
    }

    private void init() {
        setUmengOnOff();
        mInstance = this;
        sApplication = this;
        UDiskConfig.getInstance().setContext(this);
        AndroidConfig.init(this);

		/* Feedback init */
        try {
            // Any exception from feedback setup is swallowed so app startup carries on without it.
            FeedbackAPI.init(this, ALIYUN_APPKEY, ALIYUN_APPSECRET);
        } catch (Exception e) {
        }
    }

    private void setUmengOnOff() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String appVersion = "";
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(),
                    0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name stays empty when the package lookup fails, which turns statistics on.
        if (appVersion.equals("")) {
            DMStatistics.ON_OFF = true;
        } else {
            String[] arg = appVersion.split("\\.");
            if (arg == null) {
                DMStatistics.ON_OFF = true;

            } else if (arg.length == 3) {
                DMStatistics.ON_OFF = true;

            } else {
                DMStatistics.ON_OFF = false;
            }
        }
    }
    
    public static void killSelf() {
        Log.d("ra_killSelf", "called");
        int pid = android.os.Process.myPid();
        // Ends this process at once; the call does not return to the caller in normal use.
        android.os.Process.killProcess(pid);  
    }
    /**
     * Returns null for a null or empty list; otherwise scans linearly keeping the entry with the
     * largest parsed storageByte, e.g. "100", "300", "200" gives the second entry, and ties keep
     * the earlier one.
     */
    public static BakStorageInfo getMaxBakStorageInfo(){
        BakStorageInfo backupInfo = null;
        if(null!=bakStorageList&&bakStorageList.size()>0){
            backupInfo = bakStorageList.get(0);
            for(int i=1; i<bakStorageList.size(); i++){
                try {
                    if(Long.parseLong(backupInfo.storageByte)
                        < Long.parseLong(bakStorageList.get(i).storageByte)){
                        backupInfo = bakStorageList.get(i);
                    }
                } catch (Exception e) {
                }
            }
        }
      return backupInfo;
  }
}
