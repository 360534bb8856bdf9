/*
 * Tracks whether the app is attached to a disk device over Wi-Fi and drives the connect and
 * disconnect sequence. A Wi-Fi broadcast receiver starts a discovery scan on connect; after a 2.5
 * s or 3 s delay, the collected device list decides between a fixed direct address, a single found
 * device, or a selection dialog answered by another broadcast. Each of these paths ends in a
 * settings fetch whose callback either marks the disk mounted (listeners, folders, private-disk
 * probe, firmware check, date sync) or tears the connection state down. initMonitor must hand the
 * singleton an Activity before any scan, since most steps broadcast through it, and the host
 * address and MAC/SSID are shared through static fields of other classes.
 */
package com.ixtavex.hidisk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telsaza.api.IFWUpgrade;
import com.telsaza.cgi.OTAupgrade;
import com.telsaza.impl.FWUpgradeImpl;
import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.NetWork.airdevice.WebSetting.DateSync;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageInfo;
import com.dm.baselib.BaseValue;
import com.dm.dmsdk.model.FW_ControlCenterVersion_Return;
import com.dm.dmsdk.model.FW_LoginPDiskState_Return;
import com.dm.dmsdk.model.FW_Storage;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.norrolin.api.NorroLinImpl;
import com.norrolin.api.IDMAutoDiscovery;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.newnotify.db.NotifyBean;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;
import com.ixtavex.hidisk.pprotocol.PPUtil;
import com.ixtavex.hidisk.pprotocol.pdisk.PDiskHandler;
import com.ixtavex.hidisk.toast.DMToast;
import com.valdavio.raop.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding the discovery client, the result timer and the listener map; the static
 * diskDevice list is shared between the discovery callback, the timer's worker thread and the
 * handler.
 */
public class UDiskMonitor {
    /**
     * Value callers can hold for "no listener attached"; attachListener starts numbering at 1, so
     * its first cookies differ from it.
     */
    public static final long INVALID_COOKIE = 0;

    private static final String MAC_FLAG = "84:5d:d7";
    private static UDiskMonitor mInstance  = null;
    private static final String TAG = UDiskMonitor.class.getSimpleName();
    /**
     * Next cookie to hand out; it is static and incremented after each attach.
     */
    private static long mInitCookie = 1;
    private Activity mContext;
    /**
     * Listeners keyed by cookie, created lazily on first attach as a ConcurrentHashMap so
     * FireEvent can iterate it from worker threads while others attach or remove.
     */
    private Map<Long, UDiskStateListener> mListenerMap;
    private BroadcastReceiver mReceiver;
    /**
     * Devices seen by the latest discovery scan, minus loopback entries. Each scan start replaces
     * it with a new empty list, the discovery callback refills it under the monitor's lock, and it
     * is read after the timeout to choose how to connect.
     */
    public static ArrayList<DeviceInfo> diskDevice;

    public static final String ACTION_WIFI_CONNECTED = "action_wifi_connected_DMHiDisk";

    /**
     * Direct-connection address, which the hidisk.device system property can override; it is used
     * when discovery finds nothing.
     */
    private static final String StraightIP = System.getProperty("hidisk.device", "192.168.222.254");
    public static final String StraightIP_HTTP = "http://" + StraightIP;


    //Mac地址最大尝试次数
    private int getMACRetryNum = 5;

    private boolean startWait = false;//等待wifi连接成功。

    public static final int WHAT_FOUND = 0;
    public static final int WHAT_STRAIGHT = 1;
    public static final int WHAT_SELECT_DIALOG = 2;
    public static final int WHAT_START_SCAN = 3;
    public static final int WHAT_CONNECT_SUCC = 4;
    public static final int WHAT_CONNECT_FAIL = 5;
    public static final int WHAT_TOAST_CONN_SUCC = 6;

    public static final int KEY_IS_STRAIGHT = 0;
    public static final int KEY_IS_SCAN_FOUND = 1;

    private boolean mManualScan;
    GetWebSettingTask_Scan mGetWebSettingTask;

    private SSIDParameter mSSIDParameter;
    private StorageInfo mStorageInfo;

    private IFWUpgrade mIFWUpgrade;
    private NorroLinImpl mNorroLin_raop = null;
    private NorroLinImpl mNorroLin_dmdisk = null;
    /**
     * Holds the most recent settings fetch started by any of the three connection paths.
     */
    private GetWebSettingTask_Scan mGetWebSettingTadk;

    /**
     * Single-shot timer that, after the scan delay, decides between direct connection and the
     * found devices; it is replaced on every scan and cancelled by CancelDmDiskDiscoverTimer.
     */
    private Timer discoverDmDiskTimer;
    // 定时器 扫描DMDisk设备
    private TimerTask discoverDmDiskTimerTask;

    private Timer discoverRaopTimer;
    private TimerTask discoverRaopTimerTask;

    /**
     * Callback for every settings fetch: on success it mounts the disk and stores the device's
     * SSID and MAC, otherwise it runs the disconnect path and shows a failure toast.
     */
    private GetWebSettingTask_Scan.OnGetCompleteListener ssidComplete = new GetWebSettingTask_Scan.OnGetCompleteListener() {
        @Override
        public void getComplete(GetWebSettingTask_Scan mGetWebSettingTadk,boolean ret, WebParameterManage mWebParameterManage,
                                boolean isStraight, boolean isManualScan, int port) {
            // Clears the stored MAC and SSID first, so a failed fetch leaves no values from a
            // previous device behind.
            resetSSID_MAC();

            if (ret){
                mSSIDParameter = mWebParameterManage.getSSIDParameter();
                mStorageInfo = mWebParameterManage.getStorageInfo();

                // Both settings must be present; a fetch that succeeds but lacks either is handled
                // like a failure.
                if (mSSIDParameter != null && mStorageInfo != null){
                    if(isStraight) {
                        // The direct path creates its task with port 0, so the fixed port 20520 is
                        // passed instead; the scan paths pass the discovered port.
                        NotifyConnected(true, 20520);
                    }
                    else {
                        NotifyConnected(true, port);
                    }
                    // The MAC must be stored before checkToBackup, which only acts when
                    // StaticVariate.mac is non-null.
                    setSSID_MAC(mSSIDParameter.name,mSSIDParameter.mac);
                    checkToBackup();

                }else {
                    // Broadcasts the cannot-connect action and queues the disconnect toast on the
                    // handler.
                    NotifyUnConnected(true);
                    mHandler.sendEmptyMessage(WHAT_CONNECT_FAIL);
                }

            }else {
                NotifyUnConnected(true);
                mHandler.sendEmptyMessage(WHAT_CONNECT_FAIL);
            }
        }

    };

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * first creates the singleton; timer and worker threads post here for dialogs and toasts.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SELECT_DIALOG:
                    // arg1 selects the direct flag; ScanFoundDisk always sends KEY_IS_SCAN_FOUND,
                    // so the dialog opens with isStraight false.
                    showSelectDialog(diskDevice, msg.arg1 == KEY_IS_STRAIGHT);
                    break;
                case WHAT_START_SCAN:
                    startScanDevice(false, false);
                    break;
                case WHAT_CONNECT_SUCC:
                    // mSSIDParameter is set in ssidComplete before NotifyConnected queues this
                    // message, so the name is available.
                    String text = String.format(mContext.getString(R.string.DM_Disk_Device_Connect_Succ_Ssid), mSSIDParameter.name);
                    DMToast.showToast(BrothersApplication.sApplication, text);
                    break;
                case WHAT_CONNECT_FAIL:
                    DMToast.showToast(BrothersApplication.sApplication,mContext.getString(R.string.DM_MDNS_Disconect));
                    break;
                case WHAT_FOUND:
                    break;
                case WHAT_STRAIGHT:
                    break;
                default:
                    break;
            }
        }
    };
    private UDiskMonitor() {
    }

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static UDiskMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new UDiskMonitor();
        }
        return mInstance;
    }


    /**
     * Entry point used by the Wi-Fi receiver and the WHAT_START_SCAN message; oneDeviceShowChoose
     * forces the selection dialog even when exactly one device is found.
     */
    public void startScanDevice(boolean oneDeviceShowChoose, boolean isManualScan) {
        Intent bIntent = new Intent("ACTION_SCANING_DEVICE_DMHiDisk");
        BrothersApplication.sApplication.sendBroadcast(bIntent);

        startScanDeviceNoChangeUI(oneDeviceShowChoose, isManualScan);
        if (isManualScan) {
            //手动扫描时才统计
            DMStatistics.DMAS_Statistics(mContext, "Manually_Scan_Device");
        }
    }
    // 不改变界面显示
    // isManualScan 是否手动扫描
    public void startScanDeviceNoChangeUI(boolean oneDeviceShowChoose, boolean isManualScan) {
        // 无论是否已连接WIFI均进行扫描
        diskDevice = new ArrayList<DeviceInfo>();
        // 启动传声侠设备扫描
        startDmDiskScan();
    	// Starts the result timer right after discovery; whatever the callback has collected when
    	// the timer fires decides the connection.
    	startDmDiskTimer(oneDeviceShowChoose, isManualScan);
    }

    /**
     * Builds the receiver that initMonitor registers; it handles Wi-Fi state changes, a connecting
     * flag, and the user's reply from the device selection dialog.
     */
    private void initBroadcaseReceiver(){
        mReceiver =  new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ) {
                	// On API 28 the state comes from WifiManager's current connection rather than
                	// the intent extras; any non-empty SSID counts as connected, so each state
                	// broadcast there either starts a scan or tears down.
                	if(Build.VERSION.SDK_INT == 28){
                		WifiManager mWifiManager =(WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        				assert mWifiManager != null;
        				WifiInfo info = mWifiManager.getConnectionInfo();

                    	String ssid = info.getSSID().replace("\"", "");
                    	if(!TextUtils.isEmpty(ssid)) {
                    		wifiConnected(ssid);
                    	}else {
                    		wifiDisConnected();
                    	}
                    }else {
	                    // On other API levels the intent extras give the network state; states
	                    // other than connected, disconnected or disconnecting are ignored.
	                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	                    WifiInfo mWifiInfo0 = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

	                    NetworkInfo.State wifi = info.getState();
	                    if(wifi != null){

	                        if(wifi == NetworkInfo.State.CONNECTED){
	                            String ssid = mWifiInfo0.getSSID();
	                            if (!TextUtils.isEmpty(ssid)) {//去掉双引号
	                                ssid = ssid.replaceAll("\"", "");
	                            }
	                            wifiConnected(ssid);
	                        }else if(wifi == NetworkInfo.State.DISCONNECTED ||
	                                wifi == NetworkInfo.State.DISCONNECTING) {
	                            wifiDisConnected();
	                        }
	                    }
                }
                } else if (intent.getAction().equals("ACTION_WIFI_SETTING_CONNECTING")) {
                    startWait = true;
                }
                else if(intent.getAction().equals("ACTION_SELECT_DEVICE_SSID_DMHiDisk")) {
                    String selectedSSID = null;
                    String selectedIP = null;
                    int selectPort = 0;
                    // 获取对应的ssid
                    selectedSSID = intent.getStringExtra("KEY_DEVICE_SSID_DMHiDisk");
                    String selectedMAC = intent.getStringExtra("KEY_DEVICE_MAC_DMHiDisk");
                    boolean isStraight = intent.getBooleanExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
                    boolean isMaunal = intent.getBooleanExtra("KEY_IS_MAUNAL_DMHiDisk", false);
					// The reply identifies the device by MAC, which is looked up in the current
					// scan list to get its address and port; nothing happens when the list is
					// empty.
					if (diskDevice!=null&&diskDevice.size() > 0) {

						for (DeviceInfo info : diskDevice) {
							if(selectedMAC.equals(info.getMac())) {
								selectedIP = info.getIpAddr();
                                selectPort = info.getPort();
                                break;
							}
						}

                        // Host is the shared base address that getUpdateInfo and getPDiskState use
                        // later; it is set before the fetch starts.
                        BaseValue.Host = "http://" + selectedIP;
                        BaseValue.PP_ShortPort = 20520;
                        mGetWebSettingTadk = new GetWebSettingTask_Scan(mContext, ssidComplete,null,isStraight,isMaunal, selectPort);
                        // Fetches the SSID and Storage settings; the result arrives in
                        // ssidComplete.
                        mGetWebSettingTadk.execute("SSID","Storage");
					}
                }
            }
        };
    }

    /**
     * Stops any earlier discovery and pending timer first, so only one scan and one timeout are
     * active at a time.
     */
    private void startDmDiskScan() {
    	stopScanMdns();

        mNorroLin_dmdisk = new NorroLinImpl(mContext);
        mNorroLin_dmdisk.setNorroLinListener(new IDMAutoDiscovery.NorroLinListener() {
            @Override
            public void onDevicesChanaged(List<DeviceInfo> deviceInfoList) {
                // An empty update is ignored, so devices seen earlier stay in the list; a
                // non-empty update replaces the whole list.
                if (deviceInfoList.size()>0) {
                  // Same lock that ScanFoundDisk takes for its copy.
                  synchronized (UDiskMonitor.this) {
                	if(diskDevice!=null)
                		diskDevice.clear();
                    for (DeviceInfo device: deviceInfoList) {
                    	// Loopback entries are dropped, so only devices with a network address can
                    	// be chosen.
                    	if(!(device.ipAddr).equals("127.0.0.1"))
                    		diskDevice.add(device);
                    }
                  }
                }
            }
        });

      mNorroLin_dmdisk.startScan();
    }

    /**
     * Chooses how to use the scan result: a single device is fetched at once, while several
     * devices or a forced choice go to the selection dialog through the handler.
     */
    private void ScanFoundDisk(boolean oneDeviceShowChoose) {
        if(oneDeviceShowChoose) {
            // 在某些情况下，即使只有一个设备，也需要显示选择
            Message msg = new Message();
            msg.what = WHAT_SELECT_DIALOG;
            msg.arg1 = KEY_IS_SCAN_FOUND;
            mHandler.sendMessage(msg);
        }
        else {
            ArrayList<DeviceInfo> found;
            synchronized (this) {
                // Copies under the lock so the discovery callback can't change the list while its
                // size and first entry are read.
                found = new ArrayList<DeviceInfo>(diskDevice);
            }
            if (found.size() == 1) {
                BaseValue.Host = "http://" + found.get(0).ipAddr;
                mGetWebSettingTadk = new GetWebSettingTask_Scan(mContext, ssidComplete,null,false,false, found.get(0).port);
                mGetWebSettingTadk.execute("SSID","Storage");
            }
            else {
                //弹出选择窗体
                Message msg = new Message();
                msg.what = WHAT_SELECT_DIALOG;
                msg.arg1 = KEY_IS_SCAN_FOUND;
                mHandler.sendMessage(msg);
            }
        }
    }

    // 显示选择提示框
    private void showSelectDialog(ArrayList<DeviceInfo> deviceList, boolean isStraight) {
        // Sends the SSIDs of the listed devices, in list order, to the dialog owner; the reply
        // comes back as ACTION_SELECT_DEVICE_SSID_DMHiDisk carrying a MAC.
        String[] deviceArray = null;
        deviceArray = new String[deviceList.size()];
        for(int i = 0; i < deviceList.size(); i++) {
            deviceArray[i] = (deviceList.get(i)).getSsid();
        }
        Intent intent = new Intent("ACTION_SHOW_SELETE_DEVICE_DIALOG_DMHiDisk");
        intent.putExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk", deviceArray);
        intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", isStraight);
        intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", false);
        mContext.sendBroadcast(intent);
    }

    /**
     * Must run before any scan: it stores the Activity used for broadcasts, strings and
     * runOnUiThread, and registers the receiver for the three actions.
     */
    public void initMonitor(Activity context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("ACTION_SELECT_DEVICE_SSID_DMHiDisk");
        filter.addAction("ACTION_WIFI_SETTING_CONNECTING");

        initBroadcaseReceiver();
        // From Android 13 the receiver is registered as not exported, so other apps can't deliver
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }

        // 启动监听时 重新启动 备份服务
        Intent intent = new Intent(mContext,BackupService.class);
        // backUp_Type 1 is the same value that checkToBackup sends.
        intent.putExtra("backUp_Type",1);
        mContext.startService(intent);
    }

    /**
     * Reverses initMonitor and clears the connection state: discovery, receiver, MAC/SSID, device
     * list, shared base values, mount mode 0 and every listener. Unlike unConnected it sends no
     * broadcasts.
     */
    public void unInitMonitor() {
    	stopScanMdns();
        unregisterReceiver();
        resetSSID_MAC();
        if (diskDevice != null) {
            diskDevice.clear();
        }
        Util.clearBaseValue();
        UDiskConfig.getInstance().setMoundMode(0);
        if (mListenerMap != null) {
            mListenerMap.clear();
        }
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            // Nulling the field turns a second call into a no-op, since unregistering a receiver
            // that isn't registered throws.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public interface UDiskStateListener {
        void onMountModeChanged(int mountMode);
    }

    /**
     * Returns a cookie for removeListener; for example, the first attach returns 1 and the second
     * returns 2.
     */
    public long attachListener(UDiskStateListener listener) {
        if (mListenerMap == null) {
            mListenerMap = new ConcurrentHashMap<Long, UDiskStateListener>();
        }

        long cookie = mInitCookie;
        mListenerMap.put(cookie, listener);
        mInitCookie++;

        return cookie;
    }

    public void removeListener(long cookie) {
        // Unknown or already removed cookies are ignored.
        if (mListenerMap != null && mListenerMap.containsKey(cookie)) {
            mListenerMap.remove(cookie);
        }
    }

    /**
     * Creates the disk folders before notifying, then calls each listener with the mode on the
     * current thread; the connect path calls it directly, while the disconnect paths call it from
     * a new thread.
     */
    private void FireEvent(int mountMode) {
        if (mListenerMap != null) {
            FileOperationHelper.getInstance().initUdiskFolders();
            // The ConcurrentHashMap iterator tolerates listeners being added or removed during the
            // loop.
            Iterator iterator = mListenerMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, UDiskStateListener> kv = (Map.Entry<Long, UDiskStateListener>) iterator.next();
                kv.getValue().onMountModeChanged(mountMode);
            }
        }
    }

    /**
     * Treats a direct connection as possible when Wi-Fi is connected or connecting and the access
     * point's BSSID, lowercased, begins with MAC_FLAG; every other case, including a null BSSID,
     * gives false.
     */
    public static boolean isUdiskConnectedByWiFi() {
        Context context = BrothersApplication.sApplication;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if(wifi != null &&
                (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String BSSID = wifiInfo.getBSSID();

            Log.d("ra_BSSID", "BSSID=" + BSSID);

            if(BSSID != null && BSSID.toLowerCase().startsWith(MAC_FLAG)) {
                Log.d(TAG, "isUdiskOk() BSSID = " + BSSID);
                return true;
            }
        }

        return false;
    }

    private void resetSSID_MAC(){
        // The MAC/SSID helpers and checkToBackup all take the application-wide SYNC_MAC_SSID lock,
        // so readers see the pair change together.
        synchronized (BrothersApplication.SYNC_MAC_SSID) {
            Log.d("ra_getMS", "reset ssid mac");
            StaticVariate.mac = null;
            StaticVariate.ssid = null;
        }
    }
    private void setSSID_MAC(String ssid,String mac){
        synchronized (BrothersApplication.SYNC_MAC_SSID) {
            StaticVariate.mac = mac;
            StaticVariate.ssid = ssid;
            Log.d("ra_getMS", "set ssid mac="+mac +"  ssid="+ssid);
        }

    }

    /**
     * Restarts the backup service when the connected MAC is in the backup set table; the lock is
     * held for the whole check so a reset can't clear the MAC midway.
     */
    private void checkToBackup() {
        synchronized (BrothersApplication.SYNC_MAC_SSID) {
            if (StaticVariate.mac != null)
            {
                //启动后判断是不是在备份列表里
                BakSetDBManager manager;
                try {
                    // If the database can't be opened, nothing is started and there is nothing to
                    // close.
                    manager = new BakSetDBManager(BrothersApplication.sApplication);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                boolean isBakSet = manager.existDiskMac(StaticVariate.mac);
                if (isBakSet) {
                    Intent buIntent = new Intent(BrothersApplication.sApplication, BackupService.class);
                    buIntent.putExtra("backUp_Type",1);
                    BrothersApplication.sApplication.startService(buIntent);
                }
                manager.closeDB();
            }
        }
    }
    /**
     * Marks the disk mounted (mode 1), notifies listeners, then starts the private-disk probe, the
     * success toast, the firmware check and the date sync; the probe and the sync run on their own
     * threads.
     */
    private void NotifyConnected(boolean getPDisk, int selectedPort) {
        getMACRetryNum = 5;
        // The mode must be set before FireEvent, which passes the stored mode to listeners.
        UDiskConfig.getInstance().setMoundMode(1);
        FireEvent(UDiskConfig.getInstance().getMountMode());

        if (diskDevice != null && diskDevice.size() > 0) {
            for (DeviceInfo info : diskDevice) {
            	if(BaseValue.Host.contains(info.getIpAddr())) {
            		String ssid = info.getSsid();
            		break;
            	}
            }
        }

        FileOperationHelper.getInstance().initUdiskFolders();
        if (getPDisk) { // the private disk's state, read off the main thread as MountCheckService reads it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getPDiskState();
                }
            }).start();
        }

        mHandler.sendEmptyMessage(WHAT_CONNECT_SUCC);
        // The firmware check uses the Host set by whichever path connected.
        getUpdateInfo();

        // 读取硬件时间并设置到安卓平板
        new Thread(){
            @Override
            public void run() {
                DateSync mDateSync = new DateSync(mContext);
                mDateSync.Sync();
            }
        }.start();
        System.out.println("test 阻塞出来了");
    }

    /**
     * Asks the firmware service at the current Host for upgrade info and keeps one notify record
     * per MAC and version flag in NotifyDB.
     */
    private void getUpdateInfo(){
        IFWUpgrade.IFWGetUpgradeInfoListener onGetUpgradeInfoListener = new IFWUpgrade.IFWGetUpgradeInfoListener() {
            @Override
            public void getInfo(IFWUpgrade.UpgradeInfo status, Object updateContent) {

                // Results are dropped when no MAC is stored, for example after a disconnect has
                // reset it, since the records are keyed by MAC.
                if(StaticVariate.mac == null ||  StaticVariate.mac.trim().equals("")){
                    return;
                }
                switch (status) {
                    case UNSUPPORT:
                        //不支持升级的设备，删除其记录
                        NotifyDB.getInstance().deleteDiskMac(StaticVariate.mac);
                        break;
                    case FAIL:
                        //请求更新信息异常
                        if(updateContent != null && updateContent instanceof OTAupgrade){

                            OTAupgrade mOTAupgrade = (OTAupgrade) updateContent;

                            // A missing current version leaves the database and versionFlag
                            // untouched.
                            if(mOTAupgrade.curVersion == null || mOTAupgrade.curVersion.equals(""))
                                break;
                            NotifyBean mNotifyBean = NotifyDB.getInstance().getDiskNotify(StaticVariate.mac , mOTAupgrade.versionFlag);
                            if(mNotifyBean != null){
                                mNotifyBean.curFwVersionCode = mOTAupgrade.curVersion;
                                NotifyDB.getInstance().updateFwVersionCode(mNotifyBean);//更新已有记录的当前版本

                                int ret = 0;
                                if(mNotifyBean.newFwVersionCode != null) {
                                    // Versions are compared part by part as numbers. For example,
                                    // "1.10" against "1.9" gives a positive value, so the notify is
                                    // shown.
                                    ret = compareVersion(mNotifyBean.newFwVersionCode, mOTAupgrade.curVersion);
                                }
                                if(ret > 0){
                                    Intent intent =new Intent();
                                    intent.setAction("ACTION_SHOW_THE_NOTIFY_DMHiDisk");
                                    mContext.sendBroadcast(intent);
                                }
                            }else{
                                //不存在这个版本信息,新增记录
                                NotifyBean mNotifyBean0 = new NotifyBean(StaticVariate.mac, mOTAupgrade.newVersion, mOTAupgrade.curVersion, mOTAupgrade.versionFlag);
                                NotifyDB.getInstance().addDiskFwNewNotify(mNotifyBean0);
                            }
                            StaticVariate.versionFlag = mOTAupgrade.versionFlag;
                        }

                        break;
                    // Both statuses store the current and the new version; only SUPPORT also
                    // broadcasts the notify action.
                    case LATESTVERSION://最新版本
                    case SUPPORT:
                        System.out.println("test 阻塞出来了2");
                        //获取更新方案
                        if(updateContent != null && updateContent instanceof OTAupgrade){

                            OTAupgrade mOTAupgrade = (OTAupgrade) updateContent;

                            NotifyBean mNotifyBean = NotifyDB.getInstance().getDiskNotify(StaticVariate.mac , mOTAupgrade.versionFlag);
                            if(mNotifyBean != null){
                                mNotifyBean.curFwVersionCode = mOTAupgrade.curVersion;
                                mNotifyBean.newFwVersionCode = mOTAupgrade.newVersion;
                                NotifyDB.getInstance().updateFwVersionCode(mNotifyBean);//更新固件版本号
                            }else{
                                NotifyBean mNotifyBean0 = new NotifyBean(StaticVariate.mac, mOTAupgrade.newVersion, mOTAupgrade.curVersion, mOTAupgrade.versionFlag);
                                NotifyDB.getInstance().addDiskFwNewNotify(mNotifyBean0);//新增固件版本号
                            }

                            StaticVariate.versionFlag = mOTAupgrade.versionFlag;

                            if(status == IFWUpgrade.UpgradeInfo.SUPPORT) {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_SHOW_THE_NOTIFY_DMHiDisk");
                                mContext.sendBroadcast(intent);
                            }
                        }
                        System.out.println("test 阻塞出来了3");
                        break;
                }
            }
        };

        // A new upgrade client is built for each call, bound to the Host at that moment.
        mIFWUpgrade = new FWUpgradeImpl(mContext, BaseValue.Host);
        mIFWUpgrade.getUpgradeInfo(onGetUpgradeInfoListener);
    }

    /**
     * Tears the connection down, then tells listeners the mount mode, now 0, on a new thread;
     * showMessage adds the cannot-connect broadcast.
     */
    public void NotifyUnConnected(boolean showMessage) {
        unConnected();

        new Thread(new Runnable() {
            @Override
            public void run() {
                FireEvent(UDiskConfig.getInstance().getMountMode());

            }
        }).start();
        if(showMessage) {
            Intent intent =new Intent();
            intent.setAction("ACTION_DEVICE_CANNOT_CONN_DMHiDisk");
            mContext.sendBroadcast(intent);
        }
    }
    /**
     * Announces the SSID, then starts an automatic scan with no forced dialog.
     */
    private void wifiConnected(String ssid){
        Intent intent = new Intent();
        intent.putExtra("wifi_ssid", ssid);
        intent.setAction(ACTION_WIFI_CONNECTED);
        mContext.sendBroadcast(intent);

        startScanDevice(false, false);
    }
    /**
     * Same teardown as NotifyUnConnected, but it always sends the Wi-Fi disconnected action.
     */
    private void wifiDisConnected(){
        unConnected();

        new Thread(new Runnable() {
            @Override
            public void run() {
                FireEvent(UDiskConfig.getInstance().getMountMode());

            }
        }).start();

        Intent intent =new Intent();
        intent.setAction("ACTION_WIFI_DISCONNECTED_DMHiDisk");
        mContext.sendBroadcast(intent);
    }
    /**
     * Shared teardown: stops discovery and the timer, clears the devices and base values, updates
     * the lock UI, sets mode 0, stops backups and clears MAC/SSID. It fires no listener event; its
     * callers do that.
     */
    public void unConnected() {
    	stopScanMdns();
        if (diskDevice != null) {
            diskDevice.clear();
        }
        Util.clearBaseValue();
        Intent intent =new Intent();
        intent.setAction("Action_Update_Lock_UI_DMHiDisk");
        mContext.sendBroadcast(intent);
        UDiskConfig.getInstance().setMoundMode(0);

        // 发送停止广播
        Intent intent11 =new Intent();
        intent11.setAction("ACTION_STOP_BACKUP_DMHiDisk");
        mContext.sendBroadcast(intent11);

        resetSSID_MAC();
        // The player is checked on the UI thread; only playback from an http path is stopped, and
        // when stop fails the music notification is cleared instead.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MP_ServiceManager mgr = MusicPlayerProxy.getInstance().getMPServiceManager();
                if (mgr != null && mgr.getCurPlayPath() != null && mgr.getCurPlayPath().startsWith("http://")) {
                    boolean ret = mgr.stop();
                    if (!ret) {
                        MusicPlayerProxy.getInstance().clearMusicNotification();
                    }
                }

            }
        });
    }

    /**
     * Waits 3000 ms for manual scans and 2500 ms otherwise, then decides on a new thread: an empty
     * list goes to the direct address, anything else to ScanFoundDisk.
     */
    private void startDmDiskTimer(final boolean oneDeviceShowChoose, boolean isManualScan) {
    	Log.d("ra_delay", "604");
        discoverDmDiskTimer = new Timer();
        discoverDmDiskTimerTask = new TimerTask() {
            public void run() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(diskDevice == null || diskDevice.size() == 0) {
                            StraightConnDisk();
                        }
                        else {
                            ScanFoundDisk(oneDeviceShowChoose);
                        }
                    }
                }).start();
            }
        };

        int timeout;
        if (isManualScan) {
            timeout = 3000;
        }
        else {
            timeout = 2500;
        }
        discoverDmDiskTimer.schedule(discoverDmDiskTimerTask, timeout);
    }

    /**
     * Fallback when discovery finds nothing: the fixed direct address is tried only when the Wi-Fi
     * BSSID matches; otherwise the connection state is torn down and the no-device action is sent.
     */
    private void StraightConnDisk() {
        BaseValue.Host = StraightIP_HTTP;
        // wifi已经联接防止出错
        if (UDiskMonitor.isUdiskConnectedByWiFi()) {
            // Port 0 here; ssidComplete substitutes 20520 for direct connections.
            mGetWebSettingTadk = new GetWebSettingTask_Scan(mContext, ssidComplete, null, true,false, 0);
            mGetWebSettingTadk.execute("SSID", "Storage");
        }
        else {
            unConnected();

            Intent intent =new Intent();
            intent.setAction("ACTION_NO_HIDISK_DEVICE_DMHiDisk");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Compares versions number by number: digit runs are split out and stripped of leading zeros,
     * a longer run is larger, and runs of equal length compare as text. Missing parts count as
     * empty, so 1.2 and 1.2.0 tie in the loop, and the plain string fallback then puts 1.2 first
     * by length.
     */
    public static int compareVersion(String a, String b) {
        // A leading non-digit gives an empty first part, which sorts below any number.
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceFirst("^0+", "") : "";
            String y = i < pb.length ? pb[i].replaceFirst("^0+", "") : "";
            // For example, 1.02 against 1.2: 02 and 2 both become 2, the loop ends level, and the
            // text fallback compares '0' with '2', giving -2.
            int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return a.compareTo(b);
    }

    private boolean isApplicationBroughtToBackground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            String packageName = context.getPackageName();
            String pName = topActivity.getPackageName();
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                Log.d("","");
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the device's control service on port 20520 and fills the shared private-disk fields;
     * NotifyConnected runs it on a worker thread. A null reply disables the protocol.
     */
    public void getPDiskState() {
        int testI = 0;
        if(testI == 0) {
            FW_ControlCenterVersion_Return ver = PPUtil.getControlVer(BaseValue.Host, 20520, 0);
            if (ver != null) {
                BaseValue.PP_Enable = true;
                // The long-connection port from the reply is needed by the later login check and
                // must be a decimal string.
                BaseValue.PP_LongPort = Integer.valueOf(ver.long_con_port);
                if("true".equals(ver.privateDiskExist)) {
                    // Only the first storage entry that reports a private disk is used.
                    List<FW_Storage> storageList = PDiskHandler.getStorageInfo_PDisk(BaseValue.Host, 20520, 0);
                    if (storageList != null && storageList.size() != 0) {
                        boolean gotPDisk = false;
                        for (FW_Storage s : storageList) {
                            if (s.privateDiskExist.equals("true")) {
                                gotPDisk = true;
                                BaseValue.PP_PDisk_DevNode = s.dev_node;
                                BaseValue.PP_PDisk_Exist = true;
                                BaseValue.PP_PDisk_DiskName = s.dir_name;
                                break;
                            }
                        }
                        if (gotPDisk) {
                            // Login state is queried with the device node that was found and the
                            // long port.
                            FW_LoginPDiskState_Return isLoginR = PDiskHandler.isLogin(BaseValue.PP_PDisk_DevNode, BaseValue.Host, 20520, BaseValue.PP_LongPort);
                            BaseValue.PP_PDisk_isLogin = Boolean.valueOf(isLoginR.islogin);
                        }
                    }
                    else {
                        BaseValue.PP_PDisk_Exist = false;
                    }
                }
                else {
                    BaseValue.PP_PDisk_Exist = false;
                }
            } else {
                BaseValue.PP_Enable = false;
            }
        }
    }
    	/**
    	 * Destroys the discovery client and cancels the pending result timer; each step checks for
    	 * null, so repeated calls do nothing more.
    	 */
    	public void stopScanMdns() {
            if (mNorroLin_dmdisk != null) {
            	mNorroLin_dmdisk.destroy();
            	mNorroLin_dmdisk = null;
            }

            CancelDmDiskDiscoverTimer();
        }

    	/**
    	 * Cancelling both the task and the Timer drops the pending decision and lets the timer's
    	 * thread end.
    	 */
    	public void CancelDmDiskDiscoverTimer() {
	        if (discoverDmDiskTimerTask != null) {
	        	discoverDmDiskTimerTask.cancel();
	        	discoverDmDiskTimerTask = null;
	        }
	        if(discoverDmDiskTimer != null) {
	        	discoverDmDiskTimer.cancel();
	        	discoverDmDiskTimer = null;
	        }
	    }

}
