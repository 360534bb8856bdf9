/*
 * Runs a background loop, one pass every three seconds, that reads the device's power from the
 * host's web parameters and broadcasts it, and checks the disk's mount state when a mount mode and
 * a host are set. Each change of mount state is posted as a WEB_MOUNT_REFRESH message to a
 * main-thread Handler. The handler's refreshMount sends the matching broadcasts, stops current
 * work, sets BrothersApplication.hasStorageByte and shows a toast. The static flag_thread keeps a
 * second loop from starting and lets startChecking and stopChecking control the loop from outside.
 */
package com.ixtavex.hidisk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Power;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.DeviceMountCheck;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.DeviceMountCheck.ConnectState;
import com.ixtavex.hidisk.toast.DMToast;

public class MountCheckService extends Service {

	public static final String ACTION_UPDATE_POWER = "ACTION_UPDATE_POWER_DMHiDisk";
	public static final String KEY_POWER_PERCENT = "KEY_POWER_PERCENT";
	public static final String KEY_POWER_STATE = "KEY_POWER_STATE";

	public static final String ACTION_STOP_ALL_OPERATE = "ACTION_STOP_ALL_OPERATE_DMHiDisk";
	public static final String ACTION_SHOW_MOUNT_REPAIRING = "ACTION_SHOW_MOUNT_REPAIRING_DMHiDisk";

	
	public static final String ACTION_MOUNT= "com.ixtavex.hidisk.mountAction_DMHiDisk";
	
	/**
	 * Pause in milliseconds after every pass of the loop, whether or not a mount check ran in that
	 * pass.
	 */
	private final static int TimeSep = 3000;// 3s

	public static final String TAG = MountCheckService.class.getSimpleName();
	
	/**
	 * In these messages arg1 holds the mount state, from 0 to 3, chosen in doMountCheck.
	 */
	public static final int WEB_MOUNT_REFRESH  = 4096;
	private DeviceMountCheck mDeviceMountCheck;
	private Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mDeviceMountCheck = new DeviceMountCheck(getBaseContext());
		nullPowerCount = 0;
		// A Handler built without a Looper binds to the thread that calls onCreate, which is the
		// main thread. So refreshMount runs there and can show toasts, while doMountCheck posts to
		// it from the polling thread.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case WEB_MOUNT_REFRESH:
					refreshMount(msg.arg1);
					break;
				default:
					break;
				};
			};
		};
	}

	/**
	 * When a host is set, a separate thread first clears the PDisk fields and then queries
	 * UDiskMonitor, so the network call does not block the main thread. The state switch below
	 * runs at once and does not wait for that thread.
	 */
	private void refreshMount(int mountState) {
		
		if (BaseValue.Host == null || BaseValue.Host.equals("")) {
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					resetPDisk();
					UDiskMonitor.getInstance().getPDiskState();
				}
			}).start();
		}
		
		// The states are 0 ToPC, 1 NotToPC, 2 Repairing and 3 Fail, as doMountCheck maps them.
		switch (mountState) {
		case 0: // 连接电脑状态
			// 显示移除页面
			Intent intent_showRemover = new Intent(
					"ACTION_SHOW_ON_THE_PLATE_DMHiDisk");
			sendBroadcast(intent_showRemover);
			//停止所有操作
			stopAllOperate();
			
			System.out.println("test123"+"hasStorageByte "+BrothersApplication.hasStorageByte);
			BrothersApplication.hasStorageByte = false;// 连接电脑时黑卡容量无效
			
			DMToast.showToast(this, R.string.DM_Fileexplore_Disk_Alarm);
			break;
		case 1:	//不连电脑状态
			// 搜索U盘信息
			searchUdisk(mountState);
			BrothersApplication.hasStorageByte = true;
			
			DMToast.showToast(this, R.string.DM_Fileexplore_Disk_Alarm);
			break;
			
			case 2: // 修复中状态
						// 显示修复页面
						Intent intent_repairing = new Intent(
								ACTION_SHOW_MOUNT_REPAIRING);
						sendBroadcast(intent_repairing);
						
						//停止所有操作
						stopAllOperate();
						BrothersApplication.hasStorageByte = false;// 修复中时黑卡容量无效
						
						DMToast.showToast(this, R.string.DM_mount_repairing);
						
						break;
			// This case has no break, so it runs on into default, which only breaks.
			case 3: // 修复磁盘失败
						// 搜索U盘信息
						searchUdisk(mountState);
						BrothersApplication.hasStorageByte = true;
						
						DMToast.showToast(this, R.string.DM_mount_repair_fail);
			default:
				break;
		}
	}

	/**
	 * Broadcasts ACTION_MOUNT with the state under "mount_val", then starts BackupService with
	 * backUp_Type 1.
	 */
	private void searchUdisk(int mountState) {
		Intent intent_stopSearch = new Intent(ACTION_MOUNT);
		intent_stopSearch.putExtra("mount_val", mountState);
		sendBroadcast(intent_stopSearch);

		// 开启服务
		Intent intent1 = new Intent(this, BackupService.class);//优化搜索U盘
		intent1.putExtra("backUp_Type", 1);//发现U盘
		this.startService(intent1);
	}
	
	private void stopAllOperate() {
		//停止音乐播放器
		MP_ServiceManager mgr = MusicPlayerProxy.getInstance().getMPServiceManager();
		if(mgr != null && mgr.getCurPlayPath() != null && mgr.getCurPlayPath().startsWith("http://")){
			boolean ret = mgr.stop();
			if(!ret){
				MusicPlayerProxy.getInstance().clearMusicNotification();
			}
		}
		//发送广播，停止其它所有操作
		Intent intent_stop_all_oprate = new Intent(ACTION_STOP_ALL_OPERATE);
		sendBroadcast(intent_stop_all_oprate);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The field is static and volatile because startChecking and stopChecking change it from other
	 * threads, and the loop must see that change.
	 */
	private static volatile boolean flag_thread = false;
	private boolean isFristRun = true;
	private int nullPowerCount = 0;
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// While a loop is running, later start commands do nothing more than return.
		if (flag_thread){
		}else{
			flag_thread = true;
			new Thread(){
				public void run() {
				// The loop ends after the pass and the sleep during which stopChecking cleared the
				// flag. After that, a later onStartCommand can start a new thread.
				while(flag_thread){
						Power power = getPower();
						if(power != null){
							nullPowerCount = 0;
							Log.d("ra_getpower", "power>>>>> "+power.percent+"   "+power.status);
							Intent intent_stopSearch = new Intent(ACTION_UPDATE_POWER);
							intent_stopSearch.putExtra(KEY_POWER_PERCENT, power.percent);
							intent_stopSearch.putExtra(KEY_POWER_STATE, power.status);
							sendBroadcast(intent_stopSearch);
						}else{
							nullPowerCount++;
							// After three null readings in a row, roughly nine seconds at
							// three-second spacing, "-1" is broadcast for both extras and the
							// count starts again. A successful reading resets the count.
							if(nullPowerCount >= 3){
								nullPowerCount = 0;
								Intent intent_stopSearch = new Intent( ACTION_UPDATE_POWER);
								intent_stopSearch.putExtra(KEY_POWER_PERCENT, "-1");
								intent_stopSearch.putExtra(KEY_POWER_STATE, "-1");
								sendBroadcast(intent_stopSearch);
							}
						}
						
					if(UDiskConfig.getInstance().getMountMode() != UDiskConfig.MOUNT_NONE && BaseValue.Host != null && BaseValue.Host != ""){
						doMountCheck();
						try {
							sleep(TimeSep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						try {
							sleep(TimeSep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}// while
				}
				
			}.start();
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Checking() updates mCurState. Unless it returns TimeOut, each state change from mOldState
	 * posts one message. For example, old NotToPC and current ToPC posts arg1 0 once, and on the
	 * next pass old is ToPC, so nothing is posted.
	 */
	protected void doMountCheck() {
		Log.d(TAG, "doMountCheck()");
		if (mDeviceMountCheck.Checking() != ConnectState.TimeOut) {
			// to pc
			if (mDeviceMountCheck.mOldState != ConnectState.ToPC
					&& mDeviceMountCheck.mCurState == ConnectState.ToPC) {
				Message mMessage = new Message();
				mMessage.what = WEB_MOUNT_REFRESH;
				mMessage.arg1 = 0;
				mHandler.sendMessage(mMessage);
			}
			// not pc
			if ((mDeviceMountCheck.mOldState != ConnectState.NotToPC
					&& mDeviceMountCheck.mOldState != ConnectState.Fail && mDeviceMountCheck.mCurState == ConnectState.NotToPC)||mDeviceMountCheck.toNotPCRefreshFlag ) {
				mDeviceMountCheck.toNotPCRefreshFlag = false;
				Message mMessage = new Message();
				mMessage.what = WEB_MOUNT_REFRESH;
				mMessage.arg1 = 1;
				mHandler.sendMessage(mMessage);
			}
			// Repairing
			if (mDeviceMountCheck.mOldState != ConnectState.Repairing
					&& mDeviceMountCheck.mCurState == ConnectState.Repairing) {
				Message mMessage = new Message();
				mMessage.what = WEB_MOUNT_REFRESH;
				mMessage.arg1 = 2;
				mHandler.sendMessage(mMessage);
			}
			// Fail
			if (mDeviceMountCheck.mOldState != ConnectState.Fail
					&& mDeviceMountCheck.mCurState == ConnectState.Fail) {
				Message mMessage = new Message();
				mMessage.what = WEB_MOUNT_REFRESH;
				mMessage.arg1 = 3;
				mHandler.sendMessage(mMessage);
			}
			// mOldState is updated only after a check that did not time out, so the next valid
			// reading is compared with the last valid one.
			mDeviceMountCheck.mOldState = mDeviceMountCheck.mCurState;
		}
		
	}
	
	
	/**
	 * Returns null when the host is empty or the "Power" fetch fails. A new WebParameterManage is
	 * made on every call.
	 */
	private Power getPower() {
		if(BaseValue.Host=="")
			return null;
		
		WebParameterManage manager = new WebParameterManage(BaseValue.Host);
		boolean ret = manager.getParameterFromWeb("Power");
		if(ret){
			return manager.getPower();
		}
		return null;
	}

	/**
	 * Clears the PDisk globals just before getPDiskState runs.
	 */
	private void resetPDisk() {
		// 恢复变量。
		BaseValue.PP_PDisk_Exist = false;
		BaseValue.PP_PDisk_isLogin = false;
		BaseValue.PP_PDisk_DiskName = "";
	}

	/**
	 * This only sets the flag. The thread itself is started only by onStartCommand, and only while
	 * the flag is false.
	 */
	public static void startChecking() {
		flag_thread = true;
	}
	
	public static void stopChecking() {
		flag_thread = false;
	}
	
	@Override
	public void onDestroy() {
		// The loop is not stopped here, so it runs until stopChecking clears the flag.
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
}
