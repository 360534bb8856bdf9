/*
 * Runs the home screen, which switches between a phone-storage tab and a wireless-disk tab. Each
 * tab shows a wave gauge of used space and a two-by-two grid of file categories that opens a
 * tabbed browser. onCreate builds the views and grid, starts the mount-check service and attaches
 * this activity to the device monitor. Mount-mode changes arrive through onMountModeChanged or a
 * mount broadcast and pass through uiHandler into the phone and disk space refreshes. Disk
 * broadcasts set mCurDiskStatus, which showDiskStatusView turns into one visible panel. Receivers
 * registered in onCreate and onStart are released in onDestroy and onStop respectively.
 */
package com.ixtavex.hidisk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dm.longsys.library.imageloader.cache.disc.DiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.impl.UnlimitedDiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.impl.ext.LruDiskCache;
import cn.dm.longsys.library.imageloader.cache.disc.naming.Md5FileNameGenerator;
import cn.dm.longsys.library.imageloader.cache.memory.impl.LruMemoryCache;
import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.ImageLoaderConfiguration;
import cn.dm.longsys.library.imageloader.core.assist.QueueProcessingType;
import cn.dm.longsys.library.imageloader.core.download.OkhttpImageDownloader;
import cn.dm.longsys.library.imageloader.utils.StorageUtils;

import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.galmevia.api.GalmeVia;
import com.zenribex.libjpeg.LibJpeg;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.MountCheckService;
import com.ixtavex.hidisk.MusicPlayerProxy;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.NetHelper;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.commonview.XLToast;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.OnFileSystemChangeListener;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.platform.update.Update;
import com.ixtavex.hidisk.downloadprovider.util.AndroidTools;
import com.ixtavex.hidisk.downloadprovider.util.XLBroadcast;
import com.ixtavex.hidisk.newnotify.db.NotifyBean;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.MessageDialog;
import com.ixtavex.hidisk.ui.dialog.PieSpaceChartDialog;
import com.lorrolin.bintotext.WaveHelper;
import com.lorrolin.bintotext.WaveView;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivityFragment extends Activity implements UDiskMonitor.UDiskStateListener, OnTouchListener, OnClickListener {

	/**
	 * Broadcast actions this screen reacts to. Most are added to the MountReciver filter in
	 * initBroadcastReceiver; ACTION_SHOW_SELETE_DEVICE_DIALOG is the only action BakReceiver
	 * handles.
	 */
	public static final String ACTION_ADD_DEVIDE = "ACTION_ADD_DEVIDE_DMHiDisk";
	public static final String ACTION_DEVICE_CANNOT_CONN = "ACTION_DEVICE_CANNOT_CONN_DMHiDisk";
	public static final String ACTION_DIALOG_CANCEL_EXIST_DEVICE = "ACTION_DIALOG_CANCEL_EXIST_DEVICE_DMHiDisk";
	public static final String ACTION_DIALOG_CANCEL_NO_DEVICE = "ACTION_DIALOG_CANCEL_NO_DEVICE_DMHiDisk";
	public static final String ACTION_HIDE_WARNVIEW = "ACTION_HIDE_WARNVIEW_DMHiDisk";
	public static final String ACTION_NO_HIDISK_DEVICE = "ACTION_NO_HIDISK_DEVICE_DMHiDisk";
	public static final String ACTION_SCANING_DEVICE = "ACTION_SCANING_DEVICE_DMHiDisk";
	public static final String ACTION_SHOW_ON_THE_PLATE = "ACTION_SHOW_ON_THE_PLATE_DMHiDisk";
	public static final String ACTION_SHOW_SELETE_DEVICE_DIALOG = "ACTION_SHOW_SELETE_DEVICE_DIALOG_DMHiDisk";
	public static final String ACTION_SHOW_SELETE_DEVICE_IV = "ACTION_SHOW_SELETE_DEVICE_IV_DMHiDisk";
	public static final String ACTION_SHOW_THE_NOTIFY = "ACTION_SHOW_THE_NOTIFY_DMHiDisk";
	public static final String ACTION_STOP_LEFT_LOADING_ANIM = "ACTION_STOP_LEFT_LOADING_ANIM_DMHiDisk";
	public static final String ACTION_WIFI_DISCONNECTED = "ACTION_WIFI_DISCONNECTED_DMHiDisk";
	/**
	 * Message ids come from HandlerUtil.generateId when the class loads, not from fixed numbers.
	 */
	public static final int MSG_SCANCFILE_FINISH = HandlerUtil.generateId();
	public static final int MSG_PHOTO_FINISH = HandlerUtil.generateId();
	public static final int MSG_SCANCFILE_ING = HandlerUtil.generateId();

	private Activity mActivity;
	private ImageView ivLeftButton;
	private ImageView iv_titlebar_new_tips;
	private FrameLayout flyt_activity_main_waveview;
	private Button btn_activity_main_file_control;
	private View v_wave_sep_line;
	private WaveView waveView;
	private EntranceAdapter mAdapter;
	private EntranceItem[] mEntranceList;
	private HandlerMessageListener mListener;
	/**
	 * onTouch records these to detect a left swipe. mLastMotionX stays 0 until a move event
	 * arrives, and onTouch needs it to be non-zero before it acts.
	 */
	private float mActionDownX = 0;
	private float mActionDownY = 0;
	private float mLastMotionX = 0;
	private PieSpaceChartDialog dlg = null;
	LinearLayout locate_udisk;
	LinearLayout locate_phone;
	private LinearLayout container1;
	private LinearLayout llyt_acticity_main_unscaned_device;
	private LinearLayout llyt_main_activity_unconnected;
	private LinearLayout llyt_main_activity_no_storage;
	private RelativeLayout llyt_activity_mian_power_and_net;
	private Button btn_activity_mian_refresh;
	private Button btn_activity_mian_set_wifi;
	private ProgressBar pgb_search_device;
	private Button btn_activity_main_scan_device;
	private Button tv_net_status;
	private TextView tv_activity_main_power_num;
	private FileManagerFace mFace;
	private ImageView iv_battery;
	private TextView tv_activity_main_capacity_total;
	private TextView tv_activity_main_capacity_free;
	private TextView titlebar_title;
	private TextView udisk_space;
	private ProgressBar udisk_space_progress;
	private TextView phone_space;
	private ProgressBar phone_space_progress;
	private ImageView titlebar_right_iv;
	/**
	 * Time of the last back press that showed the quit hint. A second press within 2000 ms of it
	 * exits the app.
	 */
	private long mExitTime = 0;
	protected String TAG = getClass().getSimpleName();
	private boolean isLoading = false;
	private WaveHelper mWaveHelper;
	/**
	 * Counts disk-space requests in a row that came back null. mountModeChangedFun resets it to 0,
	 * and updateUDiskSpace gives up when it reaches 3.
	 */
	private int updateUDiskSpaceCount = 0;
	/**
	 * Last space figures drawn in the gauge. The phone values are compared against fresh readings
	 * so unchanged numbers skip a redraw, and switchToPhone redraws from them without a new query.
	 */
	private long phoneStorageTotalSize = 0;	//手机总空间（字节）
	private long phoneStorageFreeSize = 0;	//手机剩余空间（字节）
	private long diskStorageTotalSize = 0;	//云存储总空间（字节）
	private long diskStorageFreeSize = 0;	//云存储剩余空间（字节）
	/**
	 * What codes for uiHandler: a mount-mode change, and one blink step of the battery icon.
	 */
	private static final int WHAT_UI_MountModeChanged = 100;
	private static final int WHAT_UI_BatteryAnim = 101;
	/**
	 * Selected tab and last reported disk state, both read by showDiskStatusView. The disk state
	 * starts as SCANNING, so the search spinner is the first disk panel shown.
	 */
	private CurView mCurView = CurView.VIEW_DISK;
	private DiskStatus mCurDiskStatus = DiskStatus.SCANNING;
	MountReciver mountReceiver;
	BakReceiver bakReceiver;
	/**
	 * Scanner callbacks. A scan start zeroes every category count, and each batch cached to the
	 * database adds one count per file according to its type.
	 */
	private FileManagerFace.ScannerStatusChangeListener mStatusChangeListener = new FileManagerFace.ScannerStatusChangeListener() {

		@Override
		public void onStop(List<FileTypeGroup> types, int location) {

		}

		@Override
		public void onStart(int location) {
			XLLog.i(TAG, "onScanStart");
			resetGrid();
		}

		@Override
		public void onScanning(int location) {
			refreshGrid();
		}

		@Override
		public void onFileFound(int type, int number) {

		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onCacheToDB(int count, int scannerType, List<XLFile> files) {
		for (int i=0; i< files.size(); i++) {
		  XLFile file = files.get(i);
		  addFile(file);
		}
		}
	};

	/**
	 * 文件增加删除修改 监听
	 */
	private OnFileSystemChangeListener mOnFileSystemStateChangeListener = new OnFileSystemChangeListener() {

		// Keeps category counts in step with renames by type. Other to categorized adds one,
		// categorized to categorized moves the count from the old file to the new one, categorized
		// to other subtracts one, and other to other changes nothing.
		@Override
		public void onRename(XLFile oldfile, XLFile newfile) {
			if (oldfile.getType() == XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY && newfile.getType() != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {// 重命名为已分类的文件
				addFile(newfile);
			} else if (oldfile.getType() != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY && newfile.getType() != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {// 文件名改变
				subtractFile(oldfile);
				addFile(newfile);
			} else if (oldfile.getType() != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY && newfile.getType() == XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {// 重命名为其他类型的文件
				subtractFile(oldfile);
			}
		}

		@Override
		public void onDelete(XLFile file) {
			XLLog.i(TAG, "onDelete " + file);
			subtractFile(file);
		}

		@Override
		public void onAdd(XLFile file) {
		}
	};
	/**
	 * The handler is created with the activity on the main thread, so its messages run there. This
	 * lets mount-mode callbacks update views no matter which thread sent them.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 carries the mount mode. The space refresh and the network label both use that
			// same value.
			case WHAT_UI_MountModeChanged: {
				mountModeChangedFun(msg.arg1);
				updateNetStatus(msg.arg1);
				System.out.println("test 阻塞出来了1");
			}
				break;
			// Each message flips the battery icon between visible and invisible. A GONE icon is
			// left as it is, so blinking only happens while the icon is shown.
			case WHAT_UI_BatteryAnim:{
				if((iv_battery != null)){
					if(iv_battery.getVisibility() == View.VISIBLE){
						iv_battery.setVisibility(View.INVISIBLE);
					}else if(iv_battery.getVisibility() == View.INVISIBLE ){
						iv_battery.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			}
		}
	};

	private PopupWindow mMenu = null;
	private ViewGroup mMenuView = null;

	/**
	 * Reports page start and resume to the statistics helper; onPause reports the matching end and
	 * pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DMStatistics.onPageStart(mActivity, mActivity.getClass().getName());
		DMStatistics.onResume(BrothersApplication.sApplication);
	}

	@Override
	public void onPause() {
		super.onPause();
		DMStatistics.onPageEnd(mActivity, mActivity.getClass().getName());
		DMStatistics.onPause(BrothersApplication.sApplication);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order here matters: views must exist before the grid is built into container1.
		// mAdapter must also exist before initRegistered attaches the monitor, because monitor
		// callbacks reach showDiskStatusView, which uses mAdapter.
		super.onCreate(savedInstanceState);
		//初始化界面
		setContentView(com.dm.dmsdk.R.layout.activity_main);
		mActivity = this;
		//启动服务
		mActivity.startService(new Intent(mActivity, MountCheckService.class));
		//初始化界面
		initViews();
		//初始化功能布局
		initFileEntrance();
				
		// Attaches the monitor listener, registers the main receiver and sets up the image loader.
		// The cookie stored there is what onDestroy uses to detach.
		initRegistered();
		reSetBtnSize();
		
	}
	
	/**
	 * Makes the refresh and set-wifi buttons equally wide by widening the narrower one. It is
	 * posted to uiHandler so it runs after onCreate returns; if both widths still read 0, nothing
	 * changes. Example: widths 200 and 160 give maxWidth 200, so the set-wifi button is set to
	 * 200.
	 */
	private void reSetBtnSize(){
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				int width1 = btn_activity_mian_refresh.getWidth();
				int width2 = btn_activity_mian_set_wifi.getWidth();
				int maxWidth = width1 > width2 ? width1 : width2;
				if (maxWidth > 0) {
					if (width1 == maxWidth) {
						LayoutParams param = (LayoutParams) btn_activity_mian_set_wifi.getLayoutParams();
						param.width = maxWidth;
						btn_activity_mian_set_wifi.setLayoutParams(param);
					}else{
						LayoutParams param = (LayoutParams) btn_activity_mian_refresh.getLayoutParams();
						param.width = maxWidth;
						btn_activity_mian_refresh.setLayoutParams(param);
					}
				}
			}
		});
	}

	/**
	 * Called once from onCreate. The monitor listener is attached and the receiver registered
	 * before initMonitor is called. onDestroy undoes the first two steps, and onExit uninitialises
	 * the monitor.
	 */
	private void initRegistered(){
		//检测更新
		Update.checkUpdateIfNeed(mActivity);
		//注册设备操作的监听器
		mCookie = UDiskMonitor.getInstance().attachListener(this);
		//注册广播接收器
		initBroadcastReceiver();
		//初始化设备监听
		UDiskMonitor.getInstance().initMonitor(mActivity);
		//初始化ImageLoader图片加载框架
		initImageLoader(MainActivityFragment.this);

		
	}
	
	//初始化ImageLoader
		private void initImageLoader(Context context) {
				
			// Builds the image loader's disk cache: a 300 MB LRU cache in the app cache directory.
			// If the LRU cache throws IOException, it falls back to an unbounded cache on the same
			// directory.
			File cache = StorageUtils.getCacheDirectory(this);
			DiskCache diskCache = null;
			try {
				diskCache = new LruDiskCache(cache, new Md5FileNameGenerator(),
						300 * 1024 * 1024);
			} catch (IOException e) {
				e.printStackTrace();
				diskCache = new UnlimitedDiskCache(cache);
			}

			// Screen width and height are passed as the maximum image dimensions for the memory
			// and disk caches.
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

			// Three loader threads run at NORM_PRIORITY - 2, which is 3. The LRU memory cache gets
			// maxMemory / 100 * 13 bytes. Example: a 268435456-byte heap limit gives 2684354 * 13
			// = 34896602 bytes, about 33 MB.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(
					mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels)
			.diskCacheExtraOptions(mDisplayMetrics.widthPixels,
					mDisplayMetrics.heightPixels, null)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			//Set task distribution to FIFO order for thread pool.
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 100 * 13)))
			//Sets memory cache size limit.
			.memoryCacheSize(256 * 1024 * 1024)
			.memoryCacheSizePercentage(13)
			//Sets disc cache size limit.
			.diskCacheSize(300 * 1024 * 1024)
			.imageDownloader(new OkhttpImageDownloader(this, 3000, 0))
			.writeDebugLogs()
			.diskCache(diskCache)
			.build();
			// The shared loader and the JPEG helper's cache path are both set up here, once per
			// onCreate.
			DMImageLoader.getInstance().init(configuration);
			LibJpeg.getInstance().initCachePath(UDiskConfig.getInstance().getCachePath());
		}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms. The first only shows the hint and stamps
		// mExitTime; the second runs onExit and finishes. Example: presses at t and t+1500 exit,
		// while presses at t and t+2500 just show the hint again. Menu toggles the popup; other
		// keys get the default handling.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (System.currentTimeMillis() - mExitTime > 2000) {
				DMToast.showToast(this, R.string.DM_MainAc_Toast_Key_Back_Quit);
				mExitTime = System.currentTimeMillis();
				ret = false;
			} else {
					// the second press quits as the hint says (it called the crash SDK's test crash)
					onExit();
					// onExit has already stopped the app-wide services; finish then closes this
					// screen, and its onDestroy releases the receivers and listeners.
					finish();
					ret = true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			//主页面点击MENU键的事件处理
			ret = PopupMenu();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Dismisses only while the activity is not finishing. IllegalStateException and
	 * IllegalArgumentException from dismiss are caught and only printed.
	 */
	private final void dismissMenu() {
		if (null != mMenu && !isFinishing())
			try {
				mMenu.dismiss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
	}

	//主界面的MENU按键
	private boolean PopupMenu() {
		// The popup and its view are built on the first Menu press and reused afterwards. The
		// popup is focusable, so a Menu press while it shows reaches mMenuView rather than the
		// activity. That is why the view's own key listener closes it on key down.
		if (null == mMenu) {
			mMenuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_activity_menu, null);
			mMenuView.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (mMenu.isShowing()) {
								dismissMenu();
								mMenuView.setFocusableInTouchMode(false);
							}
							ret = true;
						}
					}
					return ret;
				}
			});

			// Each item first closes the menu and then acts: settings and feedback open their
			// screens, check-update calls doUpdateChk, and exit runs onExit and finishes. A click
			// while the menu is not showing does nothing.
			OnClickListener onMenuItemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenu.isShowing()) {
						dismissMenu();
						switch (v.getId()) {
						case R.id.menu_settings:
							mActivity.startActivity(new Intent(mActivity, SettingActivity.class));
							break;
						case R.id.menu_feedback:
							mActivity.startActivity(new Intent(mActivity, FeedBackFragmentActivity.class));
							break;
						case R.id.menu_check_update:
							doUpdateChk(mActivity);
							break;
						case R.id.menu_exit:
							onExit();
							mActivity.finish();
							break;
						default:
							break;
						}
					}
				}
			};
			mMenuView.findViewById(R.id.menu_settings).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_feedback).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_check_update).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_exit).setOnClickListener(onMenuItemClickListener);

			// A full-width, content-height, focusable popup. The empty BitmapDrawable background
			// is what lets a touch outside the popup dismiss it.
			mMenu = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mMenu.setOutsideTouchable(true);
			mMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
			mMenu.setFocusable(true);

			// However the popup closes, touch-mode focus is taken off the menu view again.
			mMenu.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					mMenuView.setFocusableInTouchMode(false);
				}
			});
		}

		// A Menu press while the popup shows closes it. Otherwise the popup is shown at the bottom
		// centre of the decor view, unless the activity is finishing. The method always returns
		// true, so onKeyDown consumes the key.
		if (mMenu.isShowing()) {
			dismissMenu();
		} else {
			int marginY = 0;
			if (!mActivity.isFinishing()) {
				try {
					mMenu.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginY);
					mMenuView.setFocusableInTouchMode(true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Shuts down what the app started as a whole: the device monitor and its receiver, every
	 * notification, the mount-check service, the music player, cached base values, the backup
	 * service and statistics. It also puts the mount mode back to 0 and sets hasStorageByte to
	 * true.
	 */
	private void onExit() {
		UDiskMonitor.getInstance().unInitMonitor();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		MountCheckService.stopChecking();
		stopService(new Intent(this, MountCheckService.class));
		UDiskMonitor.getInstance().unregisterReceiver();
		MusicPlayerProxy.getInstance().uninit();
		Util.clearBaseValue();
		UDiskConfig.getInstance().setMoundMode(0);
		Intent buIntent = new Intent(this, BackupService.class);
		stopService(buIntent);
		BrothersApplication.hasStorageByte = true;
		DMStatistics.kill(BrothersApplication.sApplication);
	}

//SDK自动更新
	public void doUpdateChk(final Activity aty) {
		// Checks for updates only when a network is available; otherwise an alarm toast asks the
		// user to check the network. Checks are limited to Wi-Fi and the automatic popup is off,
		// so the listener decides what to show. Status 0 opens the update dialog, statuses 1 to 3
		// show a toast, and any other status is ignored.
		if (NetHelper.isNetworkAvailable(aty)) {
			GalmeVia.getInstance().setmUpdateModeType(GalmeVia.UpdateModeType.DM);
			GalmeVia.getInstance().setUpdateOnlyWifi(true) ;
			GalmeVia.getInstance().setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						GalmeVia.getInstance().showUpdateDialog(aty, updateInfo);
						break;
					case 1: // has no update
						DMToast.showToast(mActivity, aty.getString(R.string.DM_Disk_Update_No_New_Ver));
						break;
					case 2: // none wifi
						DMToast.showToast(mActivity, aty.getString(R.string.DM_Disk_Update_Please_Conn_Wifi));
						break;
					case 3: // time out
						DMToast.showToast(mActivity, aty.getString(R.string.DM_Disk_Update_timeout), Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
				}
			}) ;
			GalmeVia.getInstance().setUpdateAutoPopup(false);
			GalmeVia.getInstance().update(aty);
		} else {
			XLToast.showToast(aty.getApplicationContext(), XLToast.XLToastType.XLTOAST_TYPE_ALARM, aty.getString(R.string.DM_Public_No_Net_Check), 2);
		}
	}
	
	/**
	 * Selects the disk tab and redraws from the stored mCurDiskStatus without querying the device.
	 * Fresh disk data only comes with the next mount-mode change or disk broadcast.
	 */
	private void switchToDisk(){
		titlebar_title.setText(getString(R.string.DM_Control_WirelessStorage));
		mCurView = CurView.VIEW_DISK;
		locate_phone.setSelected(false);
		locate_udisk.setSelected(true);
		showDiskStatusView();
	}
	
	/**
	 * Selects the phone tab, hides the battery and network bar and enables the grid, then draws
	 * the gauge from the cached phone sizes.
	 */
	private void switchToPhone(){
		titlebar_title.setText(getString(R.string.DM_Control_Mobile));
		mCurView = CurView.VIEW_PHONE;
		locate_phone.setSelected(true);
		locate_udisk.setSelected(false);
		llyt_activity_mian_power_and_net.setVisibility(View.INVISIBLE);
		mAdapter.setEnanle(true);
		mAdapter.changeIconColor(mCurView);
		showWaveView();
		// The used percent is computed in long arithmetic and truncated before it becomes a float.
		// Example: total 100 and free 33 give 67 * 100 / 100 = 67, so the wave level is 0.67. A
		// total of 0 gives 0, which avoids dividing by zero.
		float progress;
		if (phoneStorageTotalSize == 0) {
			progress = 0;
		} else {
			progress = ((phoneStorageTotalSize - phoneStorageFreeSize) * 100 / phoneStorageTotalSize);
		}
		System.out.println("test progress"+ progress);
		System.out.println("test progress phoneStorageFreeSize "+phoneStorageFreeSize);
		System.out.println("test progress diskStorageTotalSize "+phoneStorageTotalSize);
		// Sizes are shown in binary GB. Example: 17179869184 bytes / 1024 / 1024 / 1024 = 16, so
		// free reads 16.00GB. The total uses the DM_Capacity_Sum_Size_1 format string.
		String toatal = String.format(getString(R.string.DM_Capacity_Sum_Size_1), (double)phoneStorageTotalSize*1.0/1024/1024/1024) + "GB";
		String free = String.format("%.2f", (double)phoneStorageFreeSize*1.0/1024/1024/1024) + "GB";
		tv_activity_main_capacity_free.setText(free);
		tv_activity_main_capacity_total.setText(toatal);
		mWaveHelper.start(progress / 100);
	}
	
	/**
	 * Does nothing while the phone tab is selected. Disk broadcasts that arrive then only change
	 * mCurDiskStatus, which switchToDisk shows later. On the disk tab it shows the battery and
	 * network bar and picks a panel by status. Every status except NO_STORAGE also sets the grid's
	 * enabled state, which is true only for CONNECTED. setEnanle only stores the flag and
	 * changeIconColor triggers the redraw that applies it, so the two calls must stay in that
	 * order.
	 */
	private void showDiskStatusView(){
		if(mCurView != CurView.VIEW_PHONE){
			llyt_activity_mian_power_and_net.setVisibility(View.VISIBLE);
			switch (mCurDiskStatus) {
			// NO_WIFI and NO_FINDED_DEVICE both show the same no-device panel.
			case NO_WIFI:
				mAdapter.setEnanle(false);
				mAdapter.changeIconColor(mCurView);
				showNoWifiView();
				break;
			case NO_FINDED_DEVICE:
				mAdapter.setEnanle(false);
				mAdapter.changeIconColor(mCurView);
				showNoWifiView();
				break;
			case UNCONNECTED:
				mAdapter.setEnanle(false);
				mAdapter.changeIconColor(mCurView);
				showUnconnectedView();
				break;
			// The disk percent is computed in double arithmetic and then cut to an int. Example:
			// total 64 GB and free 16 GB give (64 - 16) / 64 * 100 = 75, so the wave fills to
			// 0.75.
			case CONNECTED:
				{
					mAdapter.setEnanle(true);
					mAdapter.changeIconColor(mCurView);
					showWaveView();
					float progress;
					if (diskStorageTotalSize == 0) {
						progress = 0;
					} else {
						progress = (int)((diskStorageTotalSize-diskStorageFreeSize*1.0)/diskStorageTotalSize *100);
					}
					String toatal = String.format(getString(R.string.DM_Capacity_Sum_Size_1), (double)diskStorageTotalSize*1.0/1024/1024/1024) + "GB";
					String free = String.format("%.2f", (double)diskStorageFreeSize*1.0/1024/1024/1024) + "GB";
					tv_activity_main_capacity_free.setText(free);
					tv_activity_main_capacity_total.setText(toatal);
					mWaveHelper.start(progress / 100);
				}
				break;
			case NO_STORAGE:
				showNoStorageView();
				break;
			case SCANNING:
				mAdapter.setEnanle(false);
				mAdapter.changeIconColor(mCurView);
				showsearchView();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Disk-side states, set by MountReciver and by updateUDiskSpace; showDiskStatusView maps each
	 * one to a panel.
	 */
	private enum DiskStatus{
		NO_WIFI,NO_FINDED_DEVICE,UNCONNECTED,CONNECTED,NO_STORAGE,SCANNING;
	}

	/**
	 * Looks up the views and sizes them. The wave is a square whose side comes from the screen
	 * height. The separator line gets half that side, and the file button gets (side - 64dp) / 2.
	 */
	private void initViews() {
		iv_battery = (ImageView) findViewById(R.id.iv_battery);
		iv_battery.setVisibility(View.GONE);
		ivLeftButton = (ImageView) findViewById(R.id.titlebar_left);
		ivLeftButton.setVisibility(View.VISIBLE);
		ivLeftButton.setImageResource(R.drawable.sliding_menu_button_selector);
		ivLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			mActivity.startActivity(new Intent(mActivity, SettingActivity.class));
			}
		});
		container1 = (LinearLayout) findViewById(R.id.container1);
		iv_titlebar_new_tips = (ImageView)findViewById(R.id.iv_titlebar_new_tips);

		DisplayMetrics dpy = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpy);
		// Example: with a 1920 px screen height, and 96 dp and 64 dp converting to 288 px and 192
		// px, (1920 - 288) / 2.351 = 694.2, times 1.351 = 937.8, minus 192 = 745.8, which casts to
		// 745. The line is then 372 px wide and the button (745 - 192) / 2 = 276 px.
		int size = (int)(((dpy.heightPixels-DipPixelUtil.dip2px(this,96))/2.351)*1.351
								-DipPixelUtil.dip2px(this,64));
		FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.width = size;
		lp.height = size;
		lp.gravity = Gravity.CENTER;
		waveView = (WaveView) findViewById(R.id.wave);
		waveView.setLayoutParams(lp);
		v_wave_sep_line = findViewById(R.id.v_wave_sep_line);
		LayoutParams llytLineLp = (LayoutParams) v_wave_sep_line.getLayoutParams();
		llytLineLp.width = size / 2;
		v_wave_sep_line.setLayoutParams(llytLineLp);
		btn_activity_main_file_control = (Button) findViewById(R.id.btn_activity_main_file_control);
		btn_activity_main_file_control.setOnClickListener(this);
		LayoutParams llytBtnLp = (LayoutParams) btn_activity_main_file_control.getLayoutParams();
		llytBtnLp.width = (size - DipPixelUtil.dip2px(this, 64)) / 2;
		btn_activity_main_file_control.setLayoutParams(llytBtnLp);
		mWaveHelper = new WaveHelper(waveView);
		locate_phone = (LinearLayout) findViewById(R.id.locate_phone);
		locate_udisk = (LinearLayout) findViewById(R.id.locate_udisk);
		pgb_search_device = (ProgressBar) findViewById(R.id.pgb_activity_main_search_device);
		llyt_acticity_main_unscaned_device = (LinearLayout) findViewById(R.id.llyt_acticity_main_unscaned_device);
		llyt_main_activity_unconnected = (LinearLayout) findViewById(R.id.llyt_main_activity_unconnected);
		llyt_main_activity_no_storage = (LinearLayout) findViewById(R.id.llyt_main_activity_no_storage);
		flyt_activity_main_waveview = (FrameLayout) findViewById(R.id.flyt_activity_main_waveview);
		tv_net_status = (Button) findViewById(R.id.tv_net_status);
		tv_activity_main_power_num = (TextView) findViewById(R.id.tv_activity_main_power_num);
		btn_activity_mian_refresh = (Button) findViewById(R.id.btn_activity_mian_refresh);
		btn_activity_mian_set_wifi = (Button) findViewById(R.id.btn_activity_mian_set_wifi);
		btn_activity_main_scan_device = (Button) findViewById(R.id.btn_activity_main_scan_device);
		llyt_activity_mian_power_and_net = (RelativeLayout) findViewById(R.id.llyt_activity_mian_power_and_net);
		tv_activity_main_capacity_free = (TextView) findViewById(R.id.tv_activity_main_capacity_free);
		tv_activity_main_capacity_total = (TextView) findViewById(R.id.tv_activity_main_capacity_total);
		titlebar_right_iv = (ImageView) findViewById(R.id.titlebar_right_iv);
		titlebar_right_iv.setVisibility(View.VISIBLE);
		titlebar_right_iv.setImageResource(R.drawable.sel_back_up_btn_bg);
		titlebar_right_iv.setOnClickListener(this);
		locate_phone.setOnClickListener(this);
		locate_udisk.setOnClickListener(this);
		btn_activity_mian_set_wifi.setOnClickListener(this);
		btn_activity_mian_refresh.setOnClickListener(this);
		btn_activity_main_scan_device.setOnClickListener(this);
		tv_net_status.setOnClickListener(this);
		// The battery and network bar and the network label start disabled; updateNetStatus
		// enables them only for mount mode 1.
		llyt_activity_mian_power_and_net.setEnabled(false);
		tv_net_status.setEnabled(false);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
	}
	
	/**
	 * Shows the wave panel. The other panels are hidden only when the wave was not already
	 * visible, so repeated calls while connected change no visibility.
	 */
	private void showWaveView(){
		if(flyt_activity_main_waveview.getVisibility() != View.VISIBLE){
			flyt_activity_main_waveview.setVisibility(View.VISIBLE);
			llyt_acticity_main_unscaned_device.setVisibility(View.GONE);
			pgb_search_device.setVisibility(View.GONE);
			llyt_main_activity_unconnected.setVisibility(View.GONE);
			llyt_main_activity_no_storage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the no-device panel and hides the other four.
	 */
	private void showNoWifiView(){
		flyt_activity_main_waveview.setVisibility(View.GONE);
		llyt_acticity_main_unscaned_device.setVisibility(View.VISIBLE);
		pgb_search_device.setVisibility(View.GONE);
		llyt_main_activity_unconnected.setVisibility(View.GONE);
		llyt_main_activity_no_storage.setVisibility(View.GONE);
	}
	
	/**
	 * Like showWaveView, this switches panels only when the spinner is not already visible.
	 */
	private void showsearchView(){
		if(pgb_search_device.getVisibility() != View.VISIBLE){
			flyt_activity_main_waveview.setVisibility(View.GONE);
			llyt_acticity_main_unscaned_device.setVisibility(View.GONE);
			pgb_search_device.setVisibility(View.VISIBLE);
			llyt_main_activity_unconnected.setVisibility(View.GONE);
			llyt_main_activity_no_storage.setVisibility(View.GONE);
		}
	}
	
	private void showNoStorageView(){
		flyt_activity_main_waveview.setVisibility(View.GONE);
		llyt_acticity_main_unscaned_device.setVisibility(View.GONE);
		pgb_search_device.setVisibility(View.GONE);
		llyt_main_activity_unconnected.setVisibility(View.GONE);
		llyt_main_activity_no_storage.setVisibility(View.VISIBLE);
	}
	
	private void showUnconnectedView(){
		flyt_activity_main_waveview.setVisibility(View.GONE);
		llyt_acticity_main_unscaned_device.setVisibility(View.GONE);
		pgb_search_device.setVisibility(View.GONE);
		llyt_main_activity_unconnected.setVisibility(View.VISIBLE);
		llyt_main_activity_no_storage.setVisibility(View.GONE);
	}
	
	/**
	 * Runs each time the screen comes to the foreground. It registers BakReceiver, which onStop
	 * unregisters. If no host is set but the monitor has found devices, it picks the device or
	 * asks which one. It then sets the new-firmware dot, restores the selected tab and applies the
	 * keep-screen-on setting.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initBakReceiver();
		if (BaseValue.Host == null || BaseValue.Host.equals("")) {
			// Device selection runs only when the monitor's list has entries; a null or empty list
			// skips it entirely.
			if (UDiskMonitor.diskDevice != null && UDiskMonitor.diskDevice.size() > 0) {
				// 只找到一个设备时直接发送选择广播,否则弹出设备选择框
				if (UDiskMonitor.diskDevice.size() == 1) {
					// A single device is chosen without asking: its SSID and MAC are broadcast
					// with both flag extras set to false.
					Intent intent = new Intent();
					intent.setAction("ACTION_SELECT_DEVICE_SSID_DMHiDisk");
					intent.putExtra("KEY_DEVICE_SSID_DMHiDisk", UDiskMonitor.diskDevice.get(0).ssid);
					intent.putExtra("KEY_DEVICE_MAC_DMHiDisk", UDiskMonitor.diskDevice.get(0).mac);
					intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
					intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", false);
					BrothersApplication.sApplication.sendBroadcast(intent);
				} else {
					// For several devices, their SSIDs in list order go to Select_ActDialog. It is
					// started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
					// needed.
					String[] deviceArray = new String[UDiskMonitor.diskDevice.size()];
					for (int i = 0; i < deviceArray.length; i++) {
						deviceArray[i] = UDiskMonitor.diskDevice.get(i).getSsid();
					}
					Intent intent = new Intent(BrothersApplication.sApplication, Select_ActDialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk", deviceArray);
					intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
					intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", false);
					BrothersApplication.sApplication.startActivity(intent);
				}

			}
		}
		//更新最上面有云存储消息更新的红点提示
		int ret = 0;
		// The dot depends on stored notification data for the last known device MAC. Without a
		// MAC, ret stays 0 and the dot is hidden.
		if (StaticVariate.mac != null && !StaticVariate.mac.equals("")) {
			NotifyBean mNotifyBean = NotifyDB.getInstance().getDiskNotify(StaticVariate.mac, StaticVariate.versionFlag);
			if (mNotifyBean != null && mNotifyBean.newFwVersionCode != null && mNotifyBean.curFwVersionCode != null) {
				// Versions are compared part by part as numbers. The dot shows
				// only when the new version is after the current one; missing values
				// leave ret at 0 and hide it.
				ret =  UDiskMonitor.compareVersion(mNotifyBean.newFwVersionCode, mNotifyBean.curFwVersionCode);
			}
		}
		if (ret > 0) {
			iv_titlebar_new_tips.setVisibility(View.VISIBLE);
		}else{
			iv_titlebar_new_tips.setVisibility(View.GONE);
		}
		
		//*************上方图标点中效果显示
		if (mCurView == CurView.VIEW_PHONE) {
			// On the phone tab, updateBelowBroad re-reads phone space. On the disk tab,
			// switchToDisk redraws the disk panel from the stored status.
			updateBelowBroad();
			titlebar_title.setText(getString(R.string.DM_Control_Mobile));
		}else{
			switchToDisk();
		}
		
		// The keep-screen-on choice is applied on every start, so a change made on another screen
		// takes effect when this one returns.
		if (AndroidTools.getScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕亮屏
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * Receiver for mount, power, scanning, connection, backup-state and notification broadcasts.
	 * It is registered once from initRegistered and unregistered in onDestroy.
	 */
	private void initBroadcastReceiver() {
		mountReceiver = new MountReciver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.ixtavex.hidisk.mountAction_DMHiDisk");
		mFilter.addAction("ACTION_UPDATE_POWER_DMHiDisk");
		mFilter.addAction(ACTION_STOP_LEFT_LOADING_ANIM);
		mFilter.addAction(ACTION_DEVICE_CANNOT_CONN);
		mFilter.addAction(ACTION_SCANING_DEVICE);
		mFilter.addAction(ACTION_HIDE_WARNVIEW);
		mFilter.addAction(ACTION_WIFI_DISCONNECTED);
		mFilter.addAction(ACTION_NO_HIDISK_DEVICE);
		mFilter.addAction(ACTION_SHOW_SELETE_DEVICE_IV);
		mFilter.addAction(ACTION_ADD_DEVIDE);
		mFilter.addAction("State_Update_Action_DMHiDisk");
		mFilter.addAction(ACTION_DIALOG_CANCEL_EXIST_DEVICE);
		mFilter.addAction(ACTION_DIALOG_CANCEL_NO_DEVICE);
		mFilter.addAction(ACTION_SHOW_ON_THE_PLATE);
		mFilter.addAction(ACTION_SHOW_THE_NOTIFY);
		mFilter.addAction("ACTION_SHOW_MOUNT_REPAIRING_DMHiDisk");
		registerAppReceiver(mountReceiver, mFilter);
	}

	/**
	 * From API level TIRAMISU on, receivers are registered as not exported, which keeps other apps
	 * from sending to them. Older levels use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Called from onStart and paired with the unregister in onStop, so the device-selection relay
	 * listens only while this screen is started.
	 */
	private void initBakReceiver() {
		bakReceiver = new BakReceiver();
		IntentFilter bakFilter = new IntentFilter();
		bakFilter.addAction(ACTION_SHOW_SELETE_DEVICE_DIALOG);
		registerAppReceiver(bakReceiver, bakFilter);
	}

	/**
	 * Asks UDiskConfig for disk space asynchronously and retries when the reply is null. A
	 * non-null reply sets CONNECTED, or NO_STORAGE when total is 0, stores the sizes and redraws
	 * the disk panel. Three null replies in a row mark the disk UNCONNECTED and tell the monitor.
	 * Example: nulls on the first two tries and a reply on the third still connect, because the
	 * counter is only checked after a null.
	 */
	private void updateUDiskSpace() {
		UDiskConfig.OnGetSpaceInfoListener listener = new UDiskConfig.OnGetSpaceInfoListener() {
			@Override
			public void onGetSpace(UDiskConfig.SpaceInfo info) {
				if (info != null) {
					Log.d(TAG, "onGetSpace() info.total = " + info.total + ", info.used = " + info.used);
					if (info.total == 0) {
						mCurDiskStatus = DiskStatus.NO_STORAGE;
					}else{
						mCurDiskStatus = DiskStatus.CONNECTED;
					}
					diskStorageTotalSize = info.total;
					diskStorageFreeSize = info.free;
					showDiskStatusView();
					mFace = FileManagerFace.getInstance();
					// A disk scan starts only when none is running, so repeated space replies do
					// not restart a scan already in progress.
					if (!mFace.isUDiskScanRunning()) {
						mFace.cancelScanUdisk();
						mFace.scanUdisk(true, true);
					}
				} else {
					updateUDiskSpaceCount++;
					if (updateUDiskSpaceCount >= 3) {
						mCurDiskStatus = DiskStatus.UNCONNECTED;
						showUnconnectedView();
						UDiskMonitor.getInstance().unConnected();
					} else {
						updateUDiskSpace();
					}
				}
			}
		};
		UDiskConfig.getInstance().asynGetUdiskSpace(listener);
	}
	
	/**
	 * Undoes the BakReceiver registration made in onStart. unregisterReceiver throws for a
	 * receiver that is not registered, so the two calls must stay paired.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mActivity.unregisterReceiver(bakReceiver);
	}
	
	/**
	 * Handle returned by attachListener; onDestroy uses it to detach from the monitor.
	 */
	private long mCookie;

	/**
	 * Detaches the monitor listener, unregisters the main receiver, removes the file and SD-card
	 * listeners, and stops the low-battery animation before the base teardown.
	 */
	@Override
	public void onDestroy() {
		UDiskMonitor.getInstance().removeListener(mCookie);
		mActivity.unregisterReceiver(mountReceiver);
		uninitFileEntrance();
		stopPowerAnimation();
		super.onDestroy();
	}

	/**
	 * Stops and drops the low-battery animation; does nothing when no animation is held.
	 */
	private void stopPowerAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	/**
	 * Builds the four category entries (image, video, music, document), each with a disk icon, a
	 * phone icon and a zero count. It lays them out as a 2x2 grid that starts disabled and starts
	 * listening for file changes. All SD-card paths are scanned at once, and the disk is scanned
	 * too when the mount mode is MOUNT_WIFI.
	 */
	private void initFileEntrance() {
		mEntranceList = new EntranceItem[] {
				new EntranceItem(getString(R.string.DM_Control_Image),R.drawable.frame_filemanager_image_bg,R.drawable.frame_filemanager_picture_phone_bg, 0, XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY),
				new EntranceItem(getString(R.string.DM_Control_Video), R.drawable.frame_filemanager_video_bg,R.drawable.frame_filemanager_video_phone_bg, 0, XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY),
				new EntranceItem(getString(R.string.DM_Control_Music), R.drawable.frame_filemanager_music_bg,R.drawable.frame_filemanager_music_phone_bg, 0, XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY),
				new EntranceItem(getString(R.string.DM_Control_Document), R.drawable.frame_filemanager_doc_bg,R.drawable.frame_filemanager_doc_phone_bg, 0, XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY),
		};
		mAdapter = new EntranceAdapter(mActivity);
		mAdapter.setEnanle(false);
		// GridViewEx draws the adapter into two rows of two. A cell's position is the category
		// index passed to onItemSelected.
		GridViewEx listView = new GridViewEx(mActivity, container1, 2, 2);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemSelected(position);
				DMStatistics.DMAS_Enter_Pager(mActivity, position);
			}
		});
		mListener = new HandlerMessageListener();
		FileManagerUtil.registerOnFileSystemChangeListener(mOnFileSystemStateChangeListener);
		registerSdCardState();
		mFace = FileManagerFace.getInstance();
		mFace.registerStatusListener(mStatusChangeListener);
		mFace.scan(FileManagerUtil.getAllSdcard(), true, true);
		if (UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI) {
			mFace.scanUdisk(true, true);
		}
	}
	
	/**
	 * Tip dialog with a single button that has no click action.
	 */
	protected void showMoreDialog() {
		MessageDialog builder = new MessageDialog(mActivity, 1);
		builder.setMessage(getString(R.string.DM_Remind_Main_More));
		builder.setTitleContent(getString(R.string.DM_Public_Tips));
		builder.setLeftBtn(getString(R.string.DM_Vod_Dialog_Logout_Ok), null);
		builder.show();
	}
	
	/**
	 * Reverses the registrations made in initFileEntrance; mFace is cleared only after its status
	 * listener is removed.
	 */
	private void uninitFileEntrance() {
		FileManagerUtil.unregisterOnFileSystemChangeListener(mOnFileSystemStateChangeListener);
		unRegisterSdCardState();
		// 退出界面
		if (mFace != null) {
			mFace.unregisterStatusListener(mStatusChangeListener);
			mFace = null;
		}
	}
	
	/**
	 * 注册手机SD卡状态变更
	 */
	private void registerSdCardState() {
		// SD-card events reach this screen through the XLBroadcast listener registered at the end.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addDataScheme("file");
		XLBroadcast.registerBroadcastListener(sdcardListener);
	}
	
	/**
	 * When an SD card is mounted, any running phone scan is cancelled and every SD-card path is
	 * scanned again.
	 */
	private final XLBroadcast.XLBroadcastListener sdcardListener = new XLBroadcast.XLBroadcastListener() {
		@Override
		public void onSDcardMounted(Intent intent) {
			mFace.cancelScanSDcard();
			mFace.scan(FileManagerUtil.getAllSdcard(), true, true);
			super.onSDcardMounted(intent);
		}

		@Override
		public void onSDcardUnmounted(Intent intent) {
			super.onSDcardUnmounted(intent);
		}

		@Override
		public void onSDcardRemoved(Intent intent) {
			super.onSDcardRemoved(intent);
		}

	};

	/**
	 * 反注册手机SD卡状态变更
	 */
	private void unRegisterSdCardState() {
		XLBroadcast.unregisterBroadcastListener(sdcardListener);
	}

	/**
	 * Opens MainTabsPager on the tab for pos, with location 1 for the disk tab and 0 for the phone
	 * tab. Grid cells pass 0 to 3, the file-control button passes 4, and a left swipe passes 0.
	 */
	private void onItemSelected(int pos) {
		Intent intent = new Intent(mActivity, MainTabsPager.class);
		intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE", pos);
		if (mCurView == CurView.VIEW_DISK){
			intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.SEL_LOCATION", 1);
		} else {
			intent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.SEL_LOCATION", 0);
		}
		startActivity(intent);
	}

	/**
	 * Copies counts from scan groups into entries of the same type. If two groups share a type the
	 * later one wins, and entries with no matching group keep their count.
	 */
	public void refreshGrid(List<FileTypeGroup> types) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			for (int j = 0; j < types.size(); j++) {
				if (itemInfo.type.equals(types.get(j).mType)) {
					itemInfo.num = types.get(j).mCount;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void refreshGrid() {
	}

	/**
	 * Zeroes every category count and redraws; called when a scan starts.
	 */
	public void resetGrid() {
		for (int i = 0; i < mEntranceList.length; i++) {
			mEntranceList[i].num = 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds one to the entry whose type matches the file and redraws the whole grid; subtractFile
	 * does the reverse.
	 */
	public void addFile(XLFile file) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			if (itemInfo.type.equals(file.mType)) {
				itemInfo.num += 1;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void subtractFile(XLFile file) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			if (itemInfo.type.equals(file.mType)) {
				itemInfo.num -= 1;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	// 挂载状态改变后
	@Override
	public void onMountModeChanged(int mode) {
		// Hands the mode to uiHandler instead of touching views here, so the work runs on the main
		// thread whichever thread calls this.
		Message msg = new Message();
		msg.what = WHAT_UI_MountModeChanged;
		msg.arg1 = mode;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Mode 1 starts a GetWebSettingTask for the device's RemoteAP and GetDMClient settings and
	 * enables the bar. Any other mode shows not-connected text in both labels and hides the
	 * battery. When the query succeeds, status "0" shows the remote SSID. Otherwise the label
	 * reads wireless-closed if GetDMClient.disabled is "1", or not-connected if not. A failed
	 * query leaves the label as it was.
	 */
	private void updateNetStatus(int mode){
		if (mode == 1) {
			// 设置无线连接状态
			GetWebSettingTask mGetWebSettingTadk = new GetWebSettingTask(mActivity, new GetWebSettingTask.OnGetCompleteListener() {
				@Override
				public void getComplete(GetWebSettingTask mGetWebSettingTadk, boolean ret, WebParameterManage mWebParameterManage) {
					if (ret) {
						RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
						if (mRemoteAP != null) {
							if (mRemoteAP.status.equals("0")) {
								tv_net_status.setText(mRemoteAP.ssid);
							} else {
								GetDMClient mGetDMClient = mWebParameterManage.getGetDMClient();
								if (null != mGetDMClient && mGetDMClient.disabled.equals("1")) {
									tv_net_status.setText(getString(R.string.DM_SetUI_Device_Wireless_Closed));
								} else {
									tv_net_status.setText(getString(R.string.DM_Wi_FiSet_UnConnect));
								}
							}
						}
					}
				}
			}, null);
			mGetWebSettingTadk.execute("RemoteAP", "GetDMClient");
			llyt_activity_mian_power_and_net.setEnabled(true);
			tv_net_status.setEnabled(true);
		} else {
			tv_net_status.setText(getString(R.string.DM_SetUI_Wifi_Not_Connected));
			 tv_activity_main_power_num.setText(getString(R.string.DM_SetUI_Wifi_Not_Connected));
			 iv_battery.setVisibility(View.GONE);
			 llyt_activity_mian_power_and_net.setEnabled(false);
			 tv_net_status.setEnabled(false);
		}
	}
	
	/**
	 * Reads phone space from UDiskConfig. When the figures differ from the cache, it stores them
	 * and redraws the gauge, but only if the phone tab is showing. Any non-zero mode then restarts
	 * the disk-space query with the retry count reset.
	 */
	private void mountModeChangedFun(int mode){
		UDiskConfig.SpaceInfo info = UDiskConfig.getInstance().getPhoneSpace();	//只查询手机空间
		if (info != null && (phoneStorageTotalSize != info.total || phoneStorageFreeSize != info.free)) {
			phoneStorageTotalSize = info.total;
			phoneStorageFreeSize = info.free;
			if (mCurView == CurView.VIEW_PHONE) {
				float progress;
				if (info.total == 0) {
					progress = 0;
				}else{
					progress = (int)((info.total-info.free*1.0)/info.total *100);
				}
				String toatal = String.format(getString(R.string.DM_Capacity_Sum_Size_1), (double)phoneStorageTotalSize*1.0/1024/1024/1024) + "GB";
				String free = String.format("%.2f", (double)phoneStorageFreeSize*1.0/1024/1024/1024) + "GB";
				tv_activity_main_capacity_free.setText(free);
				tv_activity_main_capacity_total.setText(toatal);
				mWaveHelper.start(progress / 100);
			}
		}
		if (mode != 0) {
			// 更新udisk容量
			updateUDiskSpaceCount = 0;
			updateUDiskSpace();
		}
	}
	
	/**
	 * Phone-tab setup used by onStart. Unlike switchToPhone, it re-reads phone space and redraws
	 * the gauge only when the figures differ from the cached ones.
	 */
	private void updateBelowBroad() {
		locate_phone.setSelected(true);
		locate_udisk.setSelected(false);
		llyt_activity_mian_power_and_net.setVisibility(View.INVISIBLE);
		mAdapter.setEnanle(true);
		mAdapter.changeIconColor(mCurView);
		UDiskConfig.SpaceInfo info = UDiskConfig.getInstance().getPhoneSpace();
		if (info != null && (phoneStorageTotalSize != info.total || phoneStorageFreeSize != info.free)) {
			phoneStorageTotalSize = info.total;
			phoneStorageFreeSize = info.free;
			float info1;
			if (info.total == 0) {
				info1 = 0;
			}else{
				info1 = (int)((info.total-info.free*1.0)/info.total *100);
			}
			System.out.println("test123 info"+info1);
			String toatal = String.format(getString(R.string.DM_Capacity_Sum_Size_1), (double)phoneStorageTotalSize*1.0/1024/1024/1024) + "GB";
			String free = String.format("%.2f", (double)phoneStorageFreeSize*1.0/1024/1024/1024) + "GB";
			tv_activity_main_capacity_free.setText(free);
			tv_activity_main_capacity_total.setText(toatal);
			mWaveHelper.start(info1 / 100);
			
		}
	}
	
	/**
	 * Reads the current mode from UDiskConfig and feeds it through onMountModeChanged, the same
	 * path that monitor callbacks take.
	 */
	public void doMountAction(int mount_val) {
		int mount_mode = UDiskConfig.getInstance().getMountMode();
		onMountModeChanged(mount_mode);
	}

	/**
	 * Handles broadcasts by action. Cannot-connect and dialog-cancel set UNCONNECTED, scanning
	 * sets SCANNING, Wi-Fi lost or no device sets NO_WIFI, and show-on-the-plate sets NO_STORAGE;
	 * each then redraws the disk panel. The state-update action follows BackupService.State_Bu to
	 * run or stop the animated backup icon.
	 */
	class MountReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String maction = intent.getAction();
			
			if (maction.equals("com.ixtavex.hidisk.mountAction_DMHiDisk")) {
				int mount_value = intent.getIntExtra("mount_val", 0);
				doMountAction(mount_value);
			} else if (maction.equals("ACTION_UPDATE_POWER_DMHiDisk")) {
				updatePowerUI(intent);
			} else if (maction.equals("ACTION_CONN_CHANGED_IN_BACKGROUND")) {
				// 后台连接变化时不做处理
			} else if (maction.equals(ACTION_DEVICE_CANNOT_CONN)) {
				iv_titlebar_new_tips.setVisibility(View.GONE);
				stopLoading();
				showSeleteIv(false);
				mCurDiskStatus = DiskStatus.UNCONNECTED;
				showDiskStatusView();
			} else if (maction.equals(ACTION_SCANING_DEVICE)) {
				mCurDiskStatus = DiskStatus.SCANNING;
				showDiskStatusView();
			} else if (maction.equals(ACTION_STOP_LEFT_LOADING_ANIM)) {
				stopLoading();
			} else if (maction.equals(ACTION_WIFI_DISCONNECTED) || maction.equals(ACTION_NO_HIDISK_DEVICE)) {
				iv_titlebar_new_tips.setVisibility(View.GONE);
				mCurDiskStatus = DiskStatus.NO_WIFI;
				showDiskStatusView();
			} else if (maction.equals(ACTION_SHOW_SELETE_DEVICE_IV)) {
				showSeleteIv(true);
			} else if (maction.equals("State_Update_Action_DMHiDisk")) {
				// The animation starts only if none is running, so repeated state broadcasts
				// during a backup do not restart it. When the backup ends, the static selector
				// icon comes back.
				if(BackupService.State_Bu){
					if(backUpAnimation == null || (backUpAnimation != null && !backUpAnimation.isRunning())){
						titlebar_right_iv.setImageResource(R.anim.back_up_icon_anim);
						backUpAnimation = (AnimationDrawable) titlebar_right_iv.getDrawable();
						backUpAnimation.start();
					}
				}else{
					if(backUpAnimation != null && backUpAnimation.isRunning()){
						backUpAnimation.stop();
						backUpAnimation = null;
					}
					titlebar_right_iv.setImageResource(R.drawable.sel_back_up_btn_bg);
				}
			} else if(maction.equals(ACTION_DIALOG_CANCEL_EXIST_DEVICE)) {
				mCurDiskStatus = DiskStatus.UNCONNECTED;
				showDiskStatusView();
			} else if(maction.equals(ACTION_SHOW_ON_THE_PLATE)) {
				// The disk is treated as having no storage: any disk scan is cancelled, and every
				// disk record is deleted from FileDB.
				mCurDiskStatus = DiskStatus.NO_STORAGE;
				showDiskStatusView();
				if (FileManagerFace.getInstance().isUDiskScanRunning()) {
					FileManagerFace.getInstance().cancelScanUdisk();
				}
				FileDB.getInstance().deleteUdiskAll();
			} else if(maction.equals("ACTION_SHOW_MOUNT_REPAIRING_DMHiDisk")) {
				showRepairing();
			} else if(maction.equals(ACTION_SHOW_THE_NOTIFY)) {
				iv_titlebar_new_tips.setVisibility(View.VISIBLE);
			}
		}
	}

		private void showRepairing() {
		}
		
	/**
	 * Passes the SSID array and both flag extras from the broadcast straight to Select_ActDialog.
	 */
	class BakReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			if (data.getAction().equals(ACTION_SHOW_SELETE_DEVICE_DIALOG)) {
				String[] selectedSSID = data.getStringArrayExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk");
				boolean isStraight = data.getBooleanExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", false);
				boolean isMaunal = data.getBooleanExtra("KEY_IS_MAUNAL_DMHiDisk", false);
				Intent intent = new Intent(mActivity, Select_ActDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk", selectedSSID);
				intent.putExtra("KEY_IS_STRAIGHT_CONN_DMHiDisk", isStraight);
				intent.putExtra("KEY_IS_MAUNAL_DMHiDisk", isMaunal);
				mActivity.startActivity(intent);
			}
		}
	}

	private class HandlerMessageListener implements HandlerUtil.MessageListener {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Lays adapter views into a LinearLayout as mRow rows of mCon columns and re-runs after every
	 * adapter change. Rows and cells are created on the first pass and reused later by passing the
	 * existing child as convertView. A cell's id is its position, which the click handler passes
	 * on as both position and id. Positions past the adapter count are skipped, which leaves that
	 * row short.
	 */
	private class GridViewEx extends DataSetObserver {
		private Context mCtx = null;
		private BaseAdapter mApt = null;
		private LinearLayout mContainer = null;
		private int mRow = 0;
		private int mCon = 0;
		private AdapterView.OnItemClickListener mLsn = null;

		public GridViewEx(Context ctx, LinearLayout container, int nRow, int nCon) {
			mCtx = ctx;
			mContainer = container;
			mRow = nRow;
			mCon = nCon;
		}

		/**
		 * Registering and then notifying straight away triggers onChanged, which draws the first
		 * layout.
		 */
		public void setAdapter(BaseAdapter apt) {
			mApt = apt;
			mApt.registerDataSetObserver(this);
			mApt.notifyDataSetChanged();
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener lsn) {
			mLsn = lsn;
		}

		@Override
		public void onChanged() {
			// The position is mCon * i + j; with two columns, row 1 column 0 is position 2.
			for (int i = 0; i < mRow; i++) {
				LinearLayout row = (LinearLayout) mContainer.getChildAt(i);
				if (row == null) {
					row = new LinearLayout(mCtx);
					row.setOrientation(LinearLayout.HORIZONTAL);
					mContainer.addView(row);
					// Each row gets weight 1, so the rows share the container's height evenly.
					LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) row.getLayoutParams();
					pa.weight = 1.f;
					row.setLayoutParams(pa);
				}

				for (int j = 0; j < mCon; j++) {
					boolean bAdd = false;
					View v = row.getChildAt(j);
					if (v == null)
						bAdd = true;
					if (mCon * i + j >= mApt.getCount()) {
						break;
					}
					v = mApt.getView(mCon * i + j, v, row);
					v.setId(mCon * i + j);
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The AdapterView argument is null, so the item listener must not rely
							// on it.
							if (mLsn != null)
								mLsn.onItemClick(null, v, v.getId(), v.getId());
						}
					});
					if (bAdd) {
						row.addView(v);
						// New cells get zero width and weight 1 so the columns split the row
						// evenly.
						LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) v.getLayoutParams();
						pa.width = 0;
						pa.height = LayoutParams.MATCH_PARENT;
						pa.weight = 1.f;
						v.setLayoutParams(pa);
					}
				}
			}
		}
	}

	/**
	 * Supplies one cell per entry in mEntranceList. Its own mCurView picks the disk or phone icon.
	 * isEnable is applied to each cell in getView, so a change only shows on the next redraw.
	 */
	public class EntranceAdapter extends BaseAdapter {

		private boolean isEnable = false;
		private CurView mCurView = CurView.VIEW_DISK;
		private Context mContext;
		private Animation circleAnim;

		public EntranceAdapter(Context context) {
			mContext = context;
			circleAnim = AnimationUtils.loadAnimation(mContext, R.anim.title_loading_circle_anim);
		}
		
		/**
		 * Stores the flag without notifying; callers follow it with changeIconColor, whose
		 * notifyDataSetChanged applies it.
		 */
		public void setEnanle(boolean isEnable) {
			if (this.isEnable != isEnable) {
				this.isEnable = isEnable;
			}
		}
		
		public void changeIconColor(CurView curView) {
			this.mCurView = curView;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count is fixed by the entry array, which initFileEntrance fills with four
			// entries.
			return mEntranceList.length;
		}

		@Override
		public EntranceItem getItem(int position) {
			return mEntranceList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Position 0, the image entry, reports not enabled to adapter users. GridViewEx does not
		 * call this; it relies on setEnabled in getView instead.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (position == 0) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_type_item, null);
			}
			upDateItem(position, convertView);
			convertView.setEnabled(isEnable);
			return convertView;
		}

		/**
		 * Always hides the busy marker. The disk tab uses diskIconId and the phone tab uses
		 * iconId, and an empty name hides the label.
		 */
		private void upDateItem(int position, View convertView) {
			EntranceItem itemInfo = getItem(position);
			ImageView icon = (ImageView) convertView.findViewById(com.dm.dmsdk.R.id.image);
			TextView desc = (TextView) convertView.findViewById(R.id.desc);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_main_baking);
			imageView.setVisibility(View.INVISIBLE);
			 if(mCurView == CurView.VIEW_DISK){
				 icon.setImageResource(itemInfo.diskIconId);
			 }else{
				 icon.setImageResource(itemInfo.iconId);
			 }
			 
			if (itemInfo.name.length() < 1) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setVisibility(View.VISIBLE);
				desc.setText(itemInfo.name);
			}
		}
	}

	/**
	 * One grid category: its label, phone icon, disk icon, file count, and the category type used
	 * to match files. The four-argument constructor leaves diskIconId at 0.
	 */
	private static class EntranceItem {
		String name;
		int iconId;
		int diskIconId;
		int num;
		XLFileTypeUtil.EFileCategoryType type;
		public EntranceItem(String name, int id, int num, XLFileTypeUtil.EFileCategoryType type) {
			this.name = name;
			this.iconId = id;
			this.num = num;
			this.type = type;
		}
		
		public EntranceItem(String name, int diskId, int id, int num, XLFileTypeUtil.EFileCategoryType type) {
			this.name = name;
			this.diskIconId = diskId;
			this.iconId = id;
			this.num = num;
			this.type = type;
		}
	}
	
	/**
	 * Which storage the home screen is showing: the phone or the wireless disk.
	 */
	private enum CurView{
		VIEW_PHONE,VIEW_DISK;
	}

	/**
	 * Detects a left swipe longer than half the screen width and opens the first category. A move
	 * must have been seen first, since mLastMotionX stays 0 otherwise. Example: a width of 1080
	 * gives a threshold of 540; touching down at x=900 and lifting at x=300 moves 600, which opens
	 * position 0. Every event is consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		float mTouchSlop = (float) (AndroidConfig.getScreenWidth() / 2.0);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mActionDownX = x;
			mActionDownY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = x;
			mActionDownY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (mActionDownX - x > mTouchSlop && mLastMotionX != 0) {
				mActionDownX = 0;
				mLastMotionX = 0;
				onItemSelected(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mActionDownX = 0;
			mLastMotionX = 0;
			mActionDownY = 0;
			return true;
		default:
			return true;
		}
	}

	public class Toggle {
	}

	public void stopLoading() {
	}

	public void showSeleteIv(boolean isNoClickable) {
	}

	/**
	 * Refresh and scan both restart the device scan, and the tab buttons act only when a different
	 * tab is picked. The backup button needs a known MAC and hasStorageByte set before it opens
	 * BackupSelectActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_main_file_control:
			onItemSelected(4);
			break;
		case R.id.btn_activity_mian_refresh:
		case R.id.btn_activity_main_scan_device:
			UDiskMonitor.getInstance().startScanDevice(false, true);
			break;
		case R.id.btn_activity_mian_set_wifi:
			startActivity(new Intent(mActivity, WiFiConnectActivity.class));
			break;
		case R.id.locate_phone:
            if (mCurView != CurView.VIEW_PHONE) {
            	switchToPhone();
			}
            break;
		case R.id.locate_udisk:
            if (mCurView != CurView.VIEW_DISK) {
            	switchToDisk();
			}
            break;
        case R.id.titlebar_right_iv:
			if (StaticVariate.mac == null) {
				DMToast.showToast(mActivity, R.string.DM_Dont_Connect_Disk);
			} else if (!BrothersApplication.hasStorageByte) {
				DMToast.showToast(mActivity, getString(R.string.DM_Backup_Disk_Bak_Unsup));
			}else {
				Intent intent = new Intent(mActivity, BackupSelectActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_net_status:
			mActivity.startActivity(new Intent(mActivity, UDiskWiFiInternetSettingsActivity.class));
			break;
		default:
			break;
		}
	}

	AnimationDrawable animationDrawable;
	AnimationDrawable backUpAnimation;
	/**
	 * Battery images ordered from lowest level to highest. The first normal entry is an animation
	 * resource used for the lowest level.
	 */
	int[] powerNormalArray = { R.anim.battery_frame_anim, R.drawable.battery_25, R.drawable.battery_50, R.drawable.battery_75, R.drawable.battery_100 };
	int[] powerChargeArray = { R.drawable.battery_charging_10, R.drawable.battery_charging_25, R.drawable.battery_charging_50, R.drawable.battery_charging_75,
			R.drawable.battery_charging_100 };

	/**
	 * Maps a percent to an image: 0-10 gives index 0, 11-36 gives 1, 37-61 gives 2, 62-86 gives 3,
	 * and 87-100 gives 4. Anything outside 0-100 keeps index 0, so 120 shows the lowest image.
	 */
	private int convertPerToImage_normal(int per) {
		int res = powerNormalArray[0];
		if (per <= 10 && per >= 0) {
			res = powerNormalArray[0];
		} else if (per < 37 && per > 10) {
			res = powerNormalArray[1];
		} else if (per < 62 && per >= 37) {
			res = powerNormalArray[2];
		} else if (per < 87 && per >= 62) {
			res = powerNormalArray[3];
		} else if (per <= 100 && per >= 87) {
			res = powerNormalArray[4];
		}
		return res;
	}

	/**
	 * Uses the same bands as convertPerToImage_normal, but over the charging images.
	 */
	private int convertPerToImage_charge(int per) {
		int res = powerChargeArray[0];
		if (per <= 10 && per >= 0) {
			res = powerChargeArray[0];
		} else if (per < 37 && per > 10) {
			res = powerChargeArray[1];
		} else if (per < 62 && per >= 37) {
			res = powerChargeArray[2];
		} else if (per < 87 && per >= 62) {
			res = powerChargeArray[3];
		} else if (per <= 100 && per >= 87) {
			res = powerChargeArray[4];
		}
		return res;
	}

	/**
	 * Updates the battery icon and text from string extras. An empty state counts as -1, which
	 * hides the icon and, in MOUNT_WIFI mode, clears the text. "1" means charging, and "0", "2"
	 * and "3" mean not charging. An empty percent counts as "0". Example: state "0" with percent
	 * "50" shows battery_50 and "50%".
	 */
	private void updatePowerUI(Intent intent) {
		String percent = intent.getStringExtra("KEY_POWER_PERCENT");
		String state = intent.getStringExtra("KEY_POWER_STATE");
		if (state.equals("")) {
			state = "-1";
		}
		if (state.equals(String.valueOf(-1))) {
			// 不显示
			stopPowerAnimation();
			iv_battery.setVisibility(View.GONE);
			if(UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI){
				tv_activity_main_power_num.setText("");
			}
		} else if (state.equals(String.valueOf(1))) {
			// 充电中
			stopPowerAnimation();
			iv_battery.setVisibility(View.VISIBLE);
			if (percent.equals("")) {
				percent = "0";
			}
			int rID = convertPerToImage_charge(Integer.parseInt(percent));
			iv_battery.setImageResource(rID);
			tv_activity_main_power_num.setText(percent + "%");
		} else if (state.equals(String.valueOf(0)) || state.equals(String.valueOf(2)) || state.equals(String.valueOf(3))) {
			// 未充电，电量低时播放动画
			iv_battery.setVisibility(View.VISIBLE);
			if (percent.equals("")) {
				percent = "0";
			}
			int rID = convertPerToImage_normal(Integer.parseInt(percent));
			iv_battery.setImageResource(rID);
			// The drawable is cast to AnimationDrawable only when the lowest-level animation
			// resource was set. It starts only if no animation is held or the held one has
			// stopped; for example, state "0" with percent "8" starts the blinking low-battery
			// image.
			if (rID == powerNormalArray[0] && (animationDrawable == null || !animationDrawable.isRunning())) {
				animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
				animationDrawable.start();
			}
			tv_activity_main_power_num.setText(percent + "%");
		}
	}

}
