/*
 * Shows the device settings screen and runs the actions behind its rows: Wi-Fi and internet
 * status, cache size and clearing, app and firmware update checks, the keep-screen-on toggle, and
 * login, logout and password change for the device's private disk. Network and device calls run on
 * worker threads or async tasks. They report back through uiHandler, the static mHandler or
 * listener callbacks, which then update views on the main thread. Mount-mode changes from
 * UDiskMonitor reach onMountModeChanged, which posts to uiHandler; mountModeChangedFun then
 * enables or greys the device rows and, when BaseValue.Host is set, creates the mIFWUpgrade object
 * that the firmware check and upgrade need. A firmware upgrade goes through checkInternet,
 * getUpdateInfo, an offer dialog, a warning dialog, and finally updateFW with a progress dialog.
 */
package com.ixtavex.hidisk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;

import com.telsaza.api.IFWUpgrade;
import com.telsaza.cgi.OTAupgrade;
import com.telsaza.impl.FWUpgradeImpl;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.baselib.BaseValue;
import com.dm.dmsdk.model.FW_LoginPDiskState_Return;
import com.dm.dmsdk.model.FW_Set_Return;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.Network.Dialog.WaitRestartDialog;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.wificonnect.BaseActivity;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiSSIDSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.galmevia.api.GalmeVia;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.async.CommonAsync;
import com.ixtavex.hidisk.backup.tools.NetWorkUtil;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.NetHelper;
import com.ixtavex.hidisk.downloadprovider.commonview.XLToast;
import com.ixtavex.hidisk.downloadprovider.util.AndroidTools;
import com.ixtavex.hidisk.newnotify.db.NotifyBean;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;
import com.ixtavex.hidisk.pprotocol.pdisk.PDiskHandler;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.ProgressDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskChangePwdDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskEditTextDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskTextViewDialog;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives mount-mode callbacks from UDiskMonitor through the cookie kept in mCookie, and
 * GetWebSettingTask results for the device's remote AP, version and client data. Every clickable
 * row goes to onClick(View), which switches on the view id.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, UDiskMonitor.UDiskStateListener,
		GetWebSettingTask.OnGetCompleteListener {
	public static final String Action_Update_Lock_UI = "Action_Update_Lock_UI_DMHiDisk";
	private static final String TAG = SettingActivity.class.getSimpleName();
	protected static final String ACTION_GOTO_WIFI_ACTIVITY = "ACTION.GOTO.WIFI.ACTIVITY";
	/**
	 * Message ids for mHandler come from HandlerUtil.generateId rather than fixed numbers;
	 * mMessageListener compares message.what against them.
	 */
	private static final int MSG_CLEAR_CACHE_FINISHED = HandlerUtil
			.generateId();
	private static final int MSG_GET_CACHE_FINISHED = HandlerUtil.generateId();
	// 当前清理缓存状态，用来防止重复执行清理缓存
	private boolean mClearCacheRunning = false;

	private Context mContext;
	/**
	 * The cache-size and cache-clearing threads post their results to mHandler, so
	 * mMessageListener handles them rather than the worker thread.
	 */
	private HandlerUtil.StaticHandler mHandler;

	private TextView tv_app_version;
	/**
	 * The firmware line shows the device firmware version from getComplete, or the new-firmware
	 * label when the stored notify record holds a newer version. It is hidden after a successful
	 * upgrade and made visible again by the ACTION_SHOW_THE_NOTIFY_DMHiDisk broadcast.
	 */
	private TextView iv_setting_fw_new_version_notify;

	/**
	 * attachListener in initRegistereds returns this cookie, and onDestroy hands it back to
	 * removeListener to detach this activity.
	 */
	private long mCookie;
	/**
	 * Created only in mountModeChangedFun when BaseValue.Host is non-empty, the same branch that
	 * enables the firmware row. getUpdateInfo, updateFW and the progress dialog's dismiss listener
	 * all call it.
	 */
	private IFWUpgrade mIFWUpgrade;
	private UIReciver uiReciver;
	/**
	 * Set when the firmware row is tapped. After a successful upgrade the notify record is deleted
	 * for this MAC, so the record removed belongs to the device chosen at tap time.
	 */
	private String updateDeviceMac;

	private RelativeLayout sett_fw_update;
	private TextView tv_titlebar_left;

	private TextView tv_wifi_status_ssid;
	private RelativeLayout rlyt_wifi_status_layout;
	private RelativeLayout connect_net_layout;
	private TextView tv_connect_net_ssid;
	private CustomButtonView1 cbv_sleep;
	/**
	 * checkInternet destroys the previous task before creating a new one, so this field holds only
	 * the newest connectivity check.
	 */
	private CommonAsync internetTask;
	/**
	 * Spinner shown while an app or firmware update check runs. Each result and error path of
	 * those checks dismisses it if it is showing.
	 */
	private CircleProgressDialog mCircleDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置设备的存储空间使用情况显示
	 * 
	 * @param deviceAllSpace
	 *            总空间
	 * @param deviceSpace
	 *            已使用空间
	 * @param musicSpace
	 *            音乐
	 * @param videoSpace
	 *            视频
	 * @param imageSpace
	 *            图片
	 * @param docSpace
	 *            文档
	 * @param zipSpace
	 *            压缩包
	 * @param otherSpace
	 *            其他
	 */
	public void setStorageSpaceSize(long deviceAllSpace, long deviceSpace,
			long musicSpace, long videoSpace, long imageSpace, long docSpace,
			long zipSpace, long otherSpace) {
		// Each category bar's layout weight is its share of deviceAllSpace, so the bars divide the
		// row in proportion. For example, 8 GB of music on a 32 GB disk gives a weight of 0.25.
		// Multiplying by 1.0f forces float division; long division would give 0 for any category
		// smaller than the total.
		ProgressBar musicProgress = (ProgressBar) findViewById(R.id.music_space_progress);
		ProgressBar videoProgress = (ProgressBar) findViewById(R.id.video_space_progress);
		ProgressBar imageProgress = (ProgressBar) findViewById(R.id.image_space_progress);
		ProgressBar docProgress = (ProgressBar) findViewById(R.id.doc_space_progress);
		ProgressBar zipProgress = (ProgressBar) findViewById(R.id.zip_space_progress);
		ProgressBar otherProgress = (ProgressBar) findViewById(R.id.other_space_progress);

		// 设置进度条显示大小
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) musicProgress
				.getLayoutParams();
		mLayoutParams.weight = musicSpace * 1.0f / deviceAllSpace;
		musicProgress.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) videoProgress.getLayoutParams();
		mLayoutParams.weight = videoSpace * 1.0f / deviceAllSpace;
		videoProgress.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) imageProgress.getLayoutParams();
		mLayoutParams.weight = imageSpace * 1.0f / deviceAllSpace;
		imageProgress.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) docProgress.getLayoutParams();
		mLayoutParams.weight = docSpace * 1.0f / deviceAllSpace;
		docProgress.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) zipProgress.getLayoutParams();
		mLayoutParams.weight = zipSpace * 1.0f / deviceAllSpace;
		zipProgress.setLayoutParams(mLayoutParams);

		mLayoutParams = (LinearLayout.LayoutParams) otherProgress.getLayoutParams();
		mLayoutParams.weight = otherSpace * 1.0f / deviceAllSpace;
		otherProgress.setLayoutParams(mLayoutParams);

		// 设置具体的大小显示

		TextView usedTextView = (TextView) findViewById(R.id.space_progress_used);
		TextView musicTextView = (TextView) findViewById(R.id.sett_music_used);
		TextView videoTextView = (TextView) findViewById(R.id.sett_video_used);
		TextView imageTextView = (TextView) findViewById(R.id.sett_image_used);
		TextView docTextView = (TextView) findViewById(R.id.sett_doc_used);
		TextView zipTextView = (TextView) findViewById(R.id.sett_zip_used);
		TextView otherTextView = (TextView) findViewById(R.id.sett_other_used);

		// 1073741824 = 1GB
		usedTextView.setText("已用："
				+ (deviceSpace / (1073741824))
				+ "GB/" + (deviceAllSpace / (1073741824)) + "GB");

		// Each size is divided in long arithmetic, so it is truncated to whole gigabytes.
		// 1610612736 bytes (1.5 GB) shows as 1GB, and anything under 1 GB shows as 0GB.
		musicTextView
				.setText("音乐：" + (musicSpace / (1073741824)) + "GB");
		videoTextView
				.setText("视频：" + (videoSpace / (1073741824)) + "GB");
		imageTextView
				.setText("图片：" + (imageSpace / (1073741824)) + "GB");
		docTextView.setText("文档：" + (docSpace / (1073741824)) + "GB");
		zipTextView.setText("压缩包：" + (zipSpace / (1073741824)) + "GB");
		otherTextView
				.setText("其他：" + (otherSpace / (1073741824)) + "GB");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);

		mContext = this;
		// initVars must come before initDatas, because initDatas starts the cache-size thread that
		// posts to mHandler. initViews must come before initDatas, because initDatas writes
		// www_wifi_chooser and tv_app_version. Registration is done last, so broadcasts and
		// monitor callbacks can only arrive once the views exist.
		initVars();
		initViews();
		initDatas();

		initRegistereds();

	}

	private void initVars() {
		mHandler = new HandlerUtil.StaticHandler(mMessageListener);
		mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);

		// All three private-disk dialogs are built here. destroy_DismissDialog and onClick call
		// isShowing and show on them directly, so they must exist before any click or onDestroy.
		initPDiskDialog();
	}

	private void initRegistereds() {
		mCookie = UDiskMonitor.getInstance().attachListener(this);
		uiReciver = new UIReciver();
		// UIReciver handles these three app broadcasts: show the firmware marker, Wi-Fi
		// disconnected, and Wi-Fi connected with the SSID in an extra.
		IntentFilter UIfilter = new IntentFilter();
		UIfilter.addAction("ACTION_SHOW_THE_NOTIFY_DMHiDisk");
		UIfilter.addAction("ACTION_WIFI_DISCONNECTED_DMHiDisk");
		UIfilter.addAction("action_wifi_connected_DMHiDisk");
		registerReceiver(uiReciver, UIfilter);
	}

	private void initViews() {
		iv_setting_fw_new_version_notify = (TextView) findViewById(R.id.iv_setting_fw_new_version_notify);

		rlyt_wifi_status_layout = (RelativeLayout) findViewById(R.id.rlyt_wifi_status_layout);
		connect_net_layout = (RelativeLayout) findViewById(R.id.connect_net_layout);
		tv_wifi_status_ssid = (TextView) findViewById(R.id.tv_wifi_status_ssid);
		tv_connect_net_ssid = (TextView) findViewById(R.id.tv_connect_net_ssid);
		www_wifi_chooser = (TextView) findViewById(R.id.www_wifi_chooser);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		sett_fw_update = (RelativeLayout) findViewById(R.id.sett_fw_update);
		sett_fw_update.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title))
				.setText(R.string.DM_Control_Set);

		// The app version name is filled into the DM_SetAc_App_Ver format string. initDatas also
		// writes the bare name into tv_app_version.
		String appVerShow = String.format(getResources().getString(
				R.string.DM_SetAc_App_Ver), AndroidConfig
				.getVersionName(getBaseContext()));
		((TextView) findViewById(R.id.tv_set_app_ver)).setText(appVerShow);

		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_titlebar_left.setOnClickListener(this);
		tv_titlebar_left.setVisibility(View.VISIBLE);

		findViewById(R.id.udiskwifi_chooser_layout).setOnClickListener(this);
		findViewById(R.id.sett_wwwwifi_layout).setOnClickListener(this);
		findViewById(R.id.sett_cacheclear_layout).setOnClickListener(this);
		findViewById(R.id.bt_sett_about_check_update_layout)
				.setOnClickListener(this);
		findViewById(R.id.bt_sett_feedback_layout).setOnClickListener(this);
		findViewById(R.id.sett_pdisk_layout).setOnClickListener(this); // the private-disk dialogs had no opener
		// The generic title-bar left view is hidden. tv_titlebar_left is shown instead, and
		// tapping it finishes the activity.
		findViewById(R.id.titlebar_left).setVisibility(View.GONE);

		connect_net_layout.setOnClickListener(this);
		rlyt_wifi_status_layout.setOnClickListener(this);

		cbv_sleep = (CustomButtonView1) findViewById(R.id.cbv_sleep);
		cbv_sleep.setToogleButtonStyle(R.drawable.cbv_button_on,
				R.drawable.cbv_button_off);
		cbv_sleep.setToToogle();
		cbv_sleep
				.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
					@Override
					public void onClick(boolean tooleOn) {
						// The toggle stores the choice through AndroidTools.setScreenOn, which
						// initViews reads back through getScreenOn on the next creation. It also
						// applies or clears FLAG_KEEP_SCREEN_ON on this window at once.
						AndroidTools.setScreenOn(mContext, tooleOn);
						if (tooleOn)
							getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						else
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					}
				});
		cbv_sleep.setTitle(getResources().getString(
				R.string.DM_Setting_Phone_Not_Sleep_Button));

		// Restores the saved choice on each creation: the toggle state and the window flag are
		// both set to match whichever value was stored.
		if (AndroidTools.getScreenOn(this)) {
			cbv_sleep.setToogleState(true, false);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			cbv_sleep.setToogleState(false, false);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void initDatas() {
		tv_app_version.setText(AndroidConfig.getVersionName(this));
		// The cache size is computed on a worker thread, so the screen does not wait for it.
		getCacheSize();

		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		// getSSID returns the name in double quotes when it is valid UTF-8, so the quotes are
		// stripped: a quoted HomeNet becomes HomeNet. When Wi-Fi is off or no SSID is reported,
		// the unconnected string is shown instead.
		if (mWifiManager.isWifiEnabled() && wifiInfo.getSSID() != null) {
			www_wifi_chooser.setText(wifiInfo.getSSID().replace("\"", ""));

		} else {
			www_wifi_chooser.setText(getString((R.string.DM_Wi_FiSet_UnConnect)));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Replays the current mount mode through the same path as monitor callbacks. This
		// refreshes the device rows, the upgrader and the firmware marker every time the screen
		// becomes visible, not only when the mode changes.
		onMountModeChanged(UDiskConfig.getInstance().getMountMode());
	}

	// /////////////////////////////////////////////////////////////////////////////
	// privatemode
	// /////////////////////////////////////////////////////////////////////////////
	private static final int ARG_LOGIN = 0;
	/**
	 * ARG_LOGIN or ARG_LOGOUT goes in arg1 of a WHAT_UI_Login_Logout_Success message to tell a
	 * login from a logout.
	 */
	private static final int ARG_LOGOUT = 1;
	private static final String Key_isLogin = "Key_isLogin";

	/**
	 * Message codes for uiHandler must differ from one another; its switch maps each toast code to
	 * the string it shows.
	 */
	private static final int WHAT_UI_MountModeChanged = 100;
	private static final int WHAT_UI_Toast_Conn_Error = 101;
	private static final int WHAT_UI_Toast_Pwd_Error = 102;
	private static final int WHAT_UI_Login_Logout_Success = 103;
	private static final int WHAT_UI_Logout_Error = 104;
	private static final int WHAT_UI_Toast_ChangePwd_Error = 105;
	private static final int WHAT_UI_Toast_ChangePwd_Succ = 106;
	private static final String LegalChar = "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
	/**
	 * These three dialogs are built once and reused. Each button handler dismisses its dialog
	 * itself, and the login and password dialogs stay open when validation or the request fails.
	 */
	private UDiskEditTextDialog loginPDiskDialog; // 登陆servicedisk的dialog
	private UDiskTextViewDialog setPDiskDialog; // 设置servicedisk的dialog
	private UDiskChangePwdDialog changePwdDialog; // 密码修改框

	private TextView www_wifi_chooser;
	/**
	 * CreateProgressWindow recreates this dialog for each upgrade. It stays null until the first
	 * upgrade, which is why destroy_DismissDialog checks it for null.
	 */
	private ProgressDialog fwProDialog;
	private UDiskTextViewDialog fwUpdateDialog; // 固件升级dialog

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * its messages run on the main looper. Worker threads and onMountModeChanged post here so that
	 * toasts and view changes happen on that thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UI_MountModeChanged:
				mountModeChangedFun(msg.arg1);
				break;
			case WHAT_UI_Toast_Conn_Error:
				DMToast.showToast(
						SettingActivity.this,
						getString(R.string.DM_Fileexplore_Operation_Warn_Connect_Fail));
				break;
			case WHAT_UI_Toast_Pwd_Error:
				DMToast.showToast(SettingActivity.this,
						getString(R.string.DM_Private_Pwd_Error));
				break;
			case WHAT_UI_Logout_Error:
				DMToast.showToast(SettingActivity.this,
						getString(R.string.DM_Private_Logout_Error));
				break;
			case WHAT_UI_Toast_ChangePwd_Error:
				DMToast.showToast(SettingActivity.this,
						getString(R.string.DM_Private_Update_Error));
				break;
			case WHAT_UI_Toast_ChangePwd_Succ:
				DMToast.showToast(SettingActivity.this,
						getString(R.string.DM_Disk_Pdisk_Change_Pwd_Succ), 1000);
				break;
			default:
				break;
			}
		};
	};
    /**
     * The shared update instance is configured afresh on every doUpdateChk call.
     */
    private GalmeVia mGalmeVia = GalmeVia.getInstance();
	private void initLoginPDiskDialog() {

		loginPDiskDialog = new UDiskEditTextDialog(this, 3);
		loginPDiskDialog.setTitleContent(Util.getInstance().getContext()
				.getString(R.string.DM_Private_Enter_Title));
		loginPDiskDialog.setClickButtonDismiss(false);
		loginPDiskDialog.setLeftBtn(getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The password is validated on the main thread. Invalid input only shows a
						// toast, sends no request and leaves the dialog open for another try.
						final String password = loginPDiskDialog
								.getEditContent();
						if (checkLoginPwd(password)) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Login is confirmed in two steps: LoginPDisk must return
									// status "0", then isLogin must report "true". A null reply
									// from either call counts as a connection error, and a non-"0"
									// status or any other islogin value counts as a wrong
									// password. Only full success sets BaseValue.PP_PDisk_isLogin,
									// which onClick reads to choose between the login and the
									// settings dialog.
									FW_Set_Return res = PDiskHandler.LoginPDisk(
											BaseValue.PP_PDisk_DevNode,
											password, BaseValue.Host,
											20520,
											BaseValue.PP_LongPort);
									if (res != null) {
										if (res.status.equals("0")) {
											FW_LoginPDiskState_Return resISLogin = PDiskHandler
													.isLogin(
															BaseValue.PP_PDisk_DevNode,
															BaseValue.Host,
															20520,
															BaseValue.PP_LongPort);
											if (resISLogin != null) {
												if (resISLogin.islogin
														.equals("true")) { // 表示登陆成功
													BaseValue.PP_PDisk_isLogin = true;
													Message msg = new Message();
													msg.arg1 = ARG_LOGIN;
													msg.what = WHAT_UI_Login_Logout_Success;
													uiHandler.sendMessageDelayed(
															msg, 2 * 1000);
													loginPDiskDialog.dismiss();
												} else {
													BaseValue.PP_PDisk_isLogin = false;
													uiHandler
															.sendEmptyMessage(WHAT_UI_Toast_Pwd_Error);
												}
											} else {
												uiHandler
														.sendEmptyMessage(WHAT_UI_Toast_Conn_Error);
											}

										} else {
											uiHandler
													.sendEmptyMessage(WHAT_UI_Toast_Pwd_Error);
										}
									} else {
										uiHandler
												.sendEmptyMessage(WHAT_UI_Toast_Conn_Error);
									}
								}
							}).start();
						}

					}
				});
		// Forget only shows a reminder toast and closes the dialog; no request is sent.
		loginPDiskDialog.setRightBtn(getString(R.string.DM_Private_Forget),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DMToast.showToast(SettingActivity.this,
								getString(R.string.DM_Private_Forget_Remind));
						loginPDiskDialog.dismiss();
					}
				});
		loginPDiskDialog.setRightOfRightBtn(
				getString(R.string.DM_Control_Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginPDiskDialog.dismiss();
					}
				});

		// The entry field is switched to password input and given focus, so typing can start as
		// soon as the dialog shows.
		loginPDiskDialog.setToPassword();

		loginPDiskDialog.getEditTextView().setFocusable(true);
		loginPDiskDialog.getEditTextView().setFocusableInTouchMode(true);
		loginPDiskDialog.getEditTextView().requestFocus();
	}
	
	private void initsetPDiskDialog() {
		// Shown while logged in. It offers modify, which swaps to changePwdDialog, plus logout and
		// cancel.
		setPDiskDialog = new UDiskTextViewDialog(this, 3);
		setPDiskDialog.getTitleLinearLayout().setVisibility(View.GONE);
		setPDiskDialog.setClickButtonDismiss(false);
		setPDiskDialog.setContent(Util.getInstance().getContext()
				.getString(R.string.DM_Private_Login_Remind));
		setPDiskDialog.setLeftBtn(getString(R.string.DM_Private_Modify),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						changePwdDialog.show();
						setPDiskDialog.dismiss();
					}
				});
		setPDiskDialog.setRightBtn(getString(R.string.DM_Private_Logout),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Logout mirrors login: QuitPDisk must return status "0", and the
								// following isLogin must report something other than "true". Only
								// then is PP_PDisk_isLogin cleared and the dialog closed. Every
								// other outcome, including null replies and a disk still reporting
								// logged in, shows the same logout-error toast and keeps the
								// dialog open.
								FW_Set_Return res = PDiskHandler.QuitPDisk(
										BaseValue.PP_PDisk_DevNode,
										BaseValue.Host,
										20520,
										BaseValue.PP_LongPort);
								if (res != null) {
									if (res.status.equals("0")) {
										FW_LoginPDiskState_Return resISLogin = PDiskHandler
												.isLogin(
														BaseValue.PP_PDisk_DevNode,
														BaseValue.Host,
														20520,
														BaseValue.PP_LongPort);
										if (resISLogin != null) {
											if (resISLogin.islogin
													.equals("true")) {
												uiHandler
														.sendEmptyMessage(WHAT_UI_Logout_Error);
											} else {
												BaseValue.PP_PDisk_isLogin = false;
												Message msg = new Message();
												msg.arg1 = ARG_LOGOUT;
												msg.what = WHAT_UI_Login_Logout_Success;
												uiHandler.sendMessageDelayed(
														msg, 2 * 1000);
												setPDiskDialog.dismiss();
											}

										} else {
											uiHandler
													.sendEmptyMessage(WHAT_UI_Logout_Error);
										}

									} else {
										uiHandler
												.sendEmptyMessage(WHAT_UI_Logout_Error);
									}
								} else {
									uiHandler
											.sendEmptyMessage(WHAT_UI_Logout_Error);
								}
							}
						}).start();

					}
				});
		setPDiskDialog.setRightOfRightBtn(getString(R.string.DM_Control_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPDiskDialog.dismiss();
					}
				});
	}
	
	private void initchangePwdDialog(){
		changePwdDialog = new UDiskChangePwdDialog(this, 2);
		changePwdDialog.getTipView().setVisibility(View.INVISIBLE);
		changePwdDialog.getTitleLinearLayout().setVisibility(View.GONE);
		changePwdDialog.setClickButtonDismiss(false);
		// All three fields share mTextWatcher, which hides the tip line on any edit. An error
		// shown by checkChangePwd therefore clears as soon as the user starts correcting a field.
		changePwdDialog.getOldPwdEditView().addTextChangedListener(mTextWatcher);
		changePwdDialog.getNewPwdEditView().addTextChangedListener(mTextWatcher);
		changePwdDialog.getConfirmNewPwdEditView().addTextChangedListener(mTextWatcher);
		changePwdDialog.setLeftBtn(getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String oldpassword = changePwdDialog.getOldPwdEditView()
								.getText().toString();
						final String newpassword = changePwdDialog.getNewPwdEditView()
								.getText().toString();
						final String confirmpassword = changePwdDialog
								.getConfirmNewPwdEditView().getText().toString();
						if (checkChangePwd(oldpassword, newpassword, confirmpassword)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Sends the old and new password. Status "0" shows the success
									// toast and closes the dialog. A null reply or any other
									// status shows the update-error toast and leaves the dialog
									// open with its fields intact.
									FW_Set_Return res = PDiskHandler.ResetPwdPDisk(
											BaseValue.PP_PDisk_DevNode, oldpassword,
											newpassword, BaseValue.Host,
											20520,
											BaseValue.PP_LongPort);
									if (res != null) {
										if (res.status.equals("0")) {
											SettingActivity.this.uiHandler
													.sendEmptyMessage(WHAT_UI_Toast_ChangePwd_Succ);
											changePwdDialog.dismiss();
										} else {
											SettingActivity.this.uiHandler
													.sendEmptyMessage(WHAT_UI_Toast_ChangePwd_Error);
										}
									} else {
										SettingActivity.this.uiHandler
												.sendEmptyMessage(WHAT_UI_Toast_ChangePwd_Error);
									}
								}
							}).start();
						}
					}
				});
		changePwdDialog.setRightBtn(getString(R.string.DM_Control_Cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						changePwdDialog.dismiss();
					}
				});
	}

	private void initPDiskDialog() {
		initLoginPDiskDialog();
		initsetPDiskDialog();
		initchangePwdDialog();
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before the window goes away. The receiver and the monitor listener
		// are then removed, so no callback reaches this instance after it is destroyed.
		destroy_DismissDialog();
		unregisterReceiver(uiReciver);
		UDiskMonitor.getInstance().removeListener(mCookie);
		super.onDestroy();
	}

	private void destroy_DismissDialog() {
		if (mCircleDialog.isShowing()) {
			mCircleDialog.dismiss();
		}
		if (loginPDiskDialog.isShowing()) {
			loginPDiskDialog.dismiss();
		}
		if (setPDiskDialog.isShowing()) {
			setPDiskDialog.dismiss();
		}
		if (changePwdDialog.isShowing()) {
			changePwdDialog.dismiss();
		}
		if (fwProDialog != null && fwProDialog.isShowing()) {
			fwProDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.sett_wwwwifi_layout:
			// The advanced page path and the deviceType=app query are appended to BaseValue.Host,
			// and the result is opened with a view intent.
			String a_advanced2Url = BaseValue.Host
					+ "/a_advanced2.shtml?deviceType=app";
			Uri uri = Uri.parse(a_advanced2Url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			DMStatistics.DMAS_Statistics(mContext, "Set_Advanced");
			break;
		case R.id.connect_net_layout:
			startActivity(new Intent(this, UDiskWiFiInternetSettingsActivity.class));
			break;
		case R.id.rlyt_wifi_status_layout:
			startActivity(new Intent(this, WiFiConnectActivity.class));
			break;
		case R.id.udiskwifi_chooser_layout:
			startActivity(new Intent(this, UDiskWiFiSSIDSettingsActivity.class));
			break;
		case R.id.sett_cacheclear_layout:
			clearCache();
			DMStatistics.DMAS_Statistics(mContext, "Set_Clear_Cache");
			break;
		case R.id.sett_fw_update:
			// Firmware check: the spinner is shown once, the current MAC is remembered for later
			// cleanup, and checkInternet(5) leads to getUpdateInfo when the network answers.
			if (!mCircleDialog.isShowing()) {
				mCircleDialog.show();
			}
			if (StaticVariate.mac != null && !StaticVariate.mac.equals("")) {
				this.updateDeviceMac = StaticVariate.mac;
			}
			checkInternet(5);
			DMStatistics.DMAS_Statistics(mContext, "Set_FW_Upgrade");
			break;
		case R.id.bt_sett_feedback_layout:
			startActivity(new Intent(this, FeedBackFragmentActivity.class));
			DMStatistics.DMAS_Statistics(mContext, "Set_Feedback");
			break;
		case R.id.sett_pdisk_layout:
			// The login flag set by the login and logout threads decides which dialog opens.
			if (BaseValue.PP_PDisk_isLogin) {
				setPDiskDialog.show();
			} else {
				loginPDiskDialog.show();
			}
			break;
		case R.id.bt_sett_about_check_update_layout:
			if (!mCircleDialog.isShowing()) {
				mCircleDialog.show();
			}
			// App update check: checkInternet(4) leads to doUpdateChk when the network answers.
			checkInternet(4);
			break;
		default:
			break;
		}

	}

	// position 4: 检查App更新；5: 获取固件升级信息
	private void checkInternet(final int position) {

		// run executes off the main thread and returns manyPing's result for the host list;
		// onResult casts that result to Boolean.
		CommonAsync.Runnable mRunnable = new CommonAsync.Runnable() {

			@Override
			public Object run() {
				NetWorkUtil mNetWorkUtil = new NetWorkUtil();
				String internet = System.getProperty("hidisk.internet"); // when set, pinged instead of the public hosts below
				List<String> list = internet != null ? java.util.Collections.singletonList(internet) : new ArrayList<String>() {
					{
						add("114.114.114.114");
						add("www.microsoft.com");
						add("www.baidu.com");
					}
				};
				return mNetWorkUtil.manyPing(list);
			}

			@Override
			public void stop() {

			}
		};

		CommonAsync.CommonAsyncListener mCommonAsyncListener = new CommonAsync.CommonAsyncListener() {

			@Override
			public void onResult(Object arg0) {
				// On true, position 4 starts the app update check and position 5 fetches firmware
				// info; both leave the spinner up until their own callbacks dismiss it. On false
				// the spinner is dismissed and a no-network toast appears.
				boolean ret = (Boolean) arg0;
				if (ret) {
					if (position == 4) {
						doUpdateChk(SettingActivity.this);
					} else if (position == 5) {
						getUpdateInfo();
					}
				} else {
					if (mCircleDialog.isShowing()) {
						mCircleDialog.dismiss();
					}
					DMToast.showToast(
							getBaseContext(),
							getString(R.string.DM_setting_getotaupgrade_no_network),
							1);
				}

			}

			@Override
			public void onError() {
				if (mCircleDialog.isShowing()) {
					mCircleDialog.dismiss();
				}
			}
		};
		if (internetTask != null) {
			internetTask.destory();
			internetTask = null;
		}
		internetTask = new CommonAsync(mRunnable, mCommonAsyncListener);
		internetTask.execute();

	}

    public void doUpdateChk(final Activity aty) {
        if (NetHelper.isNetworkAvailable(aty)) {
            // Options are set again before every update call: DM mode, Wi-Fi only, this result
            // listener and no automatic popup. The listener dismisses the spinner first for every
            // status; status values outside the four cases only dismiss it.
            mGalmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
            mGalmeVia.setUpdateOnlyWifi(true);
            mGalmeVia.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    if (mCircleDialog.isShowing()) {
                        mCircleDialog.dismiss();
                    }

                    switch (updateStatus) {
                        case 0: // has update
                            mGalmeVia.showUpdateDialog(aty, updateInfo);
                            break;
                        case 1: // has no update
                            DMToast.showToast(mContext, aty.getString( R.string.DM_Disk_Update_No_New_Ver));
                            break;
                        case 2: // none wifi
                            DMToast.showToast(mContext,
                            		aty.getString( R.string.DM_Disk_Update_Please_Conn_Wifi));
                            break;
                        case 3: // time out
                            DMToast.showToast(mContext, aty.getString( R.string.DM_Disk_Update_timeout));
                            break;
                        default:
                            break;
                    }
                }
            });
            mGalmeVia.setUpdateAutoPopup(false);
            mGalmeVia.update(aty);
        } else {
            // With no network the update library is not called and an alarm toast is shown
            // instead.
            XLToast.showToast(aty.getApplicationContext(),
                    XLToast.XLToastType.XLTOAST_TYPE_ALARM, aty.getString( R.string.DM_Public_No_Net_Check),
                    2);
        }
    }

	/**
	 * 获取新固件版本信息
	 */
	private void getUpdateInfo() {
		// The listener dismisses the spinner first. SUPPORT formats the offer text from
		// OTAupgrade's newVersion and updatecontent when the payload has that type, and uses empty
		// text otherwise. LATESTVERSION also deletes the stored notify record for the current MAC.
		// The request itself is started by getUpgradeInfo at the end of this method.
		final IFWUpgrade.IFWGetUpgradeInfoListener onGetUpgradeInfoListener = new IFWUpgrade.IFWGetUpgradeInfoListener() {

			@Override
			public void getInfo(IFWUpgrade.UpgradeInfo status, Object updateContent) {
				if (mCircleDialog.isShowing()) {
					mCircleDialog.dismiss();
				}
				switch (status) {
				case UNSUPPORT:
					DMToast.showToast(
							getBaseContext(),
							getBaseContext()
									.getString(
											R.string.DM_setting_getotaupgrade_no_support_online_update));
					break;
				case SUPPORT:
					if (updateContent != null
							&& updateContent instanceof OTAupgrade) {
						OTAupgrade mOTAupgrade = (OTAupgrade) updateContent;
						String content = String
								.format(mContext
										.getString(R.string.DM_setting_update_content),
										mOTAupgrade.newVersion,
										mOTAupgrade.updatecontent);
						initFwUpdateDialog(
								getString(R.string.DM_setting_remote_upgrade_ask),
								content);
					} else {
						initFwUpdateDialog(
								getString(R.string.DM_setting_remote_upgrade_ask),
								"");
					}

					break;
				case LATESTVERSION:

					DMToast.showToast(
							getBaseContext(),
							getBaseContext().getString(
									R.string.DM_setting_getotaupgrade_is_the_latest_version),
							1);
					// 清除通知中保留的最近固件版本
					NotifyDB.getInstance().deleteDiskMac(StaticVariate.mac);
					break;
				case FAIL:
					DMToast.showToast(
							getBaseContext(),
							getBaseContext()
									.getString(
											R.string.DM_setting_getotaupgrade_server_access_fails),
							1);
					break;
				default:
					break;
				}

			}
		};
		// 调用网络获取版本升级接口
		mIFWUpgrade.getUpgradeInfo(onGetUpgradeInfoListener);
	}

	private void initFwUpdateDialog(String title, String temp) {

		String content = temp;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// 非Wifi网络时追加提示
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// The no-Wi-Fi tip is appended only when there is an active network that is not Wi-Fi.
		// With no active network (info is null) or with Wi-Fi, the content stays as passed.
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {

			content = content
					+ getBaseContext().getString(
							R.string.DM_setting_getotaupgrade_no_wifi_tips);
		}

		// The previous fwUpdateDialog is closed and the field reassigned, so at most one of these
		// dialogs is held at a time. showFwUpgradeWarningDialog() and initFwTipsDialog() follow the same
		// rule.
		closeFwUpdateDialog();
		this.fwUpdateDialog = new UDiskTextViewDialog(this, 2);
		this.fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
		this.fwUpdateDialog.setClickButtonDismiss(true);
		this.fwUpdateDialog.setContent(content);
		this.fwUpdateDialog.setTitleContent(title);
		this.fwUpdateDialog.setLeftBtn(
				getString(R.string.DM_Control_Cancel), null);
		// Cancel has no listener and only closes. Confirm opens the warning dialog rather than
		// starting the upgrade.
		this.fwUpdateDialog.setRightBtn(
				getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 升级
						showFwUpgradeWarningDialog();
					}
				});

		this.fwUpdateDialog.show();

	}

	private void showFwUpgradeWarningDialog() {
		closeFwUpdateDialog();
		// A second confirmation before upgrading. Its yes button opens the progress dialog and
		// then calls updateFW, in that order, because updateFW's listener writes to fwProDialog.
		this.fwUpdateDialog = new UDiskTextViewDialog(this, 2);
		this.fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
		this.fwUpdateDialog.setClickButtonDismiss(true);
		this.fwUpdateDialog
				.setContent(getString(R.string.DM_setting_getotaupgrade_tips_content));
		this.fwUpdateDialog
				.setTitleContent(getString(R.string.DM_setting_upgrade_warn));
		this.fwUpdateDialog.setLeftBtn(
				getString(R.string.DM_setting_getotaupgrede_no), null);
		this.fwUpdateDialog.setRightBtn(
				getString(R.string.DM_setting_getotaupgrede_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreateProgressWindow();
						updateFW();
					}
				});
		this.fwUpdateDialog.show();
	}

	private void initFwTipsDialog(String title, String content) {
		closeFwUpdateDialog();
		// A one-button notice used for the upgrade's success and failure messages.
		this.fwUpdateDialog = new UDiskTextViewDialog(this, 1);
		this.fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
		this.fwUpdateDialog.setClickButtonDismiss(true);
		this.fwUpdateDialog.setContent(content);
		this.fwUpdateDialog.setTitleContent(title);
		this.fwUpdateDialog.setLeftBtn(
				getString(R.string.DM_Control_Definite), null);
		this.fwUpdateDialog.show();
	}

	/**
	 * 创建进度框
	 */
	protected void CreateProgressWindow() {
		// An earlier progress dialog is dismissed first. That dismissal runs its listener, which
		// calls stopTask on mIFWUpgrade.
		cancelProgressWindow();

		this.fwProDialog = new ProgressDialog(this, 0);
		this.fwProDialog.setTitleContent(getBaseContext().getString(
				R.string.DM_setting_upgrade_downloading));
		this.fwProDialog.setProgress(0);
		this.fwProDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mIFWUpgrade != null) {
							mIFWUpgrade.stopTask();
						}
					}
				});
		this.fwProDialog.show();
	}

	/**
	 * 
	 * 取消进度框
	 */
	protected void cancelProgressWindow() {
		if (null != this.fwProDialog) {
			if (this.fwProDialog.isShowing()) {
				this.fwProDialog.dismiss();
			}
			this.fwProDialog = null;
		}

	}

	private void closeFwUpdateDialog() {
		if (null != this.fwUpdateDialog) {
			if (this.fwUpdateDialog.isShowing()) {
				this.fwUpdateDialog.dismiss();
			}
			this.fwUpdateDialog = null;
		}
	}

	/**
	 * 远程升级
	 */
	private void updateFW() {

		final IFWUpgrade.IFWUpgradeListener onUpgradeListener = new IFWUpgrade.IFWUpgradeListener() {

			@Override
			public void onProgresschanaged(final IFWUpgrade.UpgradeState mUpgradeState,
					final int progresses, IFWUpgrade.ErrorCode errorcode) {
				// INPROGRESS updates go through runOnUiThread because fwProDialog is a view. A
				// value of 0 or below resets the bar: 37 shows 37, and -1 shows 0.
				if (mUpgradeState.equals(IFWUpgrade.UpgradeState.INPROGRESS)) {
					Log.d(TAG, "update>> INPROGRESS");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progresses > 0) {

								fwProDialog.setProgress(progresses);
							} else {
								// 重新下载，进度归零
								fwProDialog.setProgress(0);
							}
						}
					});

				} else if (mUpgradeState.equals(IFWUpgrade.UpgradeState.SUCCESS)) {
					// On success the progress dialog is dismissed, which calls stopTask through
					// its listener. The UI thread then shows the success notice, writes the stored
					// new version into the firmware line in the normal colour, deletes the notify
					// record for updateDeviceMac if one was recorded, and hides the line.
					fwProDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							initFwTipsDialog(
									getBaseContext()
											.getString(
													R.string.DM_setting_getotaupgrade_successful_tips),
									getBaseContext()
											.getString(
													R.string.DM_setting_getotaupgrade_successful_tips_content));
							// 成功更新完毕后，更新固件版本显示并清除通知
							NotifyBean mNotifyBean = NotifyDB.getInstance()
									.getDiskNotify(StaticVariate.mac,
											StaticVariate.versionFlag);
							iv_setting_fw_new_version_notify.setTextColor(getResources()
									.getColor(R.color.color_setting_sub_text));
							if (mNotifyBean != null) {
								iv_setting_fw_new_version_notify
										.setText(mNotifyBean.newFwVersionCode);
							}
							if (updateDeviceMac != null && !updateDeviceMac.equals("")) {
								NotifyDB.getInstance().deleteDiskMac(updateDeviceMac);

							}
							iv_setting_fw_new_version_notify.setVisibility(View.GONE);
						}
					});

				} else if (mUpgradeState.equals(IFWUpgrade.UpgradeState.FAIL)) {
					fwProDialog.dismiss();
					// Four error codes each choose a notice; NETWORK_DISCONNECT uses the get-error
					// text. Any other code shows no notice and only closes the progress dialog.
					if (errorcode == IFWUpgrade.ErrorCode.LOW_POWER) {

						initFwTipsDialog(
								getBaseContext().getString(
										R.string.DM_setting_upgrade_warn),
								getBaseContext()
										.getString(
												R.string.DM_setting_upgrade_fail_low_power));
					} else if (errorcode == IFWUpgrade.ErrorCode.DEVICE_DISCONNECT) {

						initFwTipsDialog(
								getBaseContext().getString(
										R.string.DM_setting_upgrade_warn),
								getBaseContext()
										.getString(
												R.string.DM_setting_upgrade_fail_device_disconnect));
					} else if (errorcode == IFWUpgrade.ErrorCode.NETWORK_DISCONNECT) {
						initFwTipsDialog(
								getBaseContext().getString(
										R.string.DM_setting_upgrade_warn),
								getBaseContext()
										.getString(
												R.string.DM_setting_upgrade_fail_get_error));
					} else if (errorcode == IFWUpgrade.ErrorCode.ILLEGAL_FW) {
						initFwTipsDialog(
								getBaseContext().getString(
										R.string.DM_setting_upgrade_warn),
								getBaseContext()
										.getString(
												R.string.DM_setting_upgrade_fail_illegal_fw));

					}
				}
			}
		};
		mIFWUpgrade.upgradeTask(onUpgradeListener);

	}

	private void getCacheSize() {
		new Thread() {
			@Override
			public void run() {
				// The size goes back as the message's obj with MSG_GET_CACHE_FINISHED, so
				// mMessageListener receives it on the handler's thread.
				long size = FileOperationHelper.getCacheSize();
				mHandler.obtainMessage(MSG_GET_CACHE_FINISHED, 0, 0, size)
						.sendToTarget();
			}
		}.start();
	}

	private void clearCache() {
		// The flag is set on the main thread before the worker starts and cleared only when
		// MSG_CLEAR_CACHE_FINISHED is handled. Taps while a clear is running are ignored and start
		// no second thread.
		if (!mClearCacheRunning) {
			mClearCacheRunning = true;
			new Thread() {

				@Override
				public void run() {
					// The app's file cache is cleared first, then the image loader's memory and
					// disk caches, and only then is completion posted.
					FileOperationHelper.clearCache();
					DMImageLoader.getInstance().clearMemoryCache();
					DMImageLoader.getInstance().clearDiskCache();
					mHandler.obtainMessage(MSG_CLEAR_CACHE_FINISHED)
							.sendToTarget();
				}
			}.start();
		}
	}

	private HandlerUtil.MessageListener mMessageListener = new HandlerUtil.MessageListener() {

		@Override
		public void handleMessage(Message message) {
			if (message.what == MSG_GET_CACHE_FINISHED) {
			} 
			else if (message.what == MSG_CLEAR_CACHE_FINISHED) {
				// Clearing the flag lets the next tap start a new clear, and the success toast
				// appears once per completed clear.
				mClearCacheRunning = false;
				DMToast.showToast(
						SettingActivity.this,
						getString(R.string.DM_Remind_Clear_Success));
			}
		}
	};

	@Override
	public void onMountModeChanged(int mode) {
		// The mode travels in arg1 to uiHandler, so mountModeChangedFun touches views on the main
		// thread whichever thread calls this.
		Message msg = new Message();
		msg.what = WHAT_UI_MountModeChanged;
		msg.arg1 = mode;
		uiHandler.sendMessage(msg);
	}

	@SuppressLint("ResourceAsColor")
	private void mountModeChangedFun(int mode) {
		// Mode 1 enables the device rows and starts GetWebSettingTask for RemoteAP, Version and
		// GetDMClient; its result arrives in getComplete. Any other mode greys the rows out, hides
		// the firmware version and clears the internet SSID.
		if (mode == 1) {
			((TextView) findViewById(R.id.tv_hot_point_setting_text))
					.setTextAppearance(getBaseContext(),
							R.style.SettingTitle);
			((TextView) findViewById(R.id.tv_fw_version)).setTextAppearance(
					getBaseContext(), R.style.SettingTitle);
			((TextView) findViewById(R.id.tv_advanced_setting))
					.setTextAppearance(getBaseContext(),
							R.style.SettingTitle);

			((TextView) findViewById(R.id.tv_set_fw_ver)).setVisibility(View.VISIBLE);

			((RelativeLayout) findViewById(R.id.sett_wwwwifi_layout)).setEnabled(true);
			((LinearLayout) findViewById(R.id.udiskwifi_chooser_layout)).setEnabled(true);

			GetWebSettingTask mGetWebSettingTadk = new GetWebSettingTask(this, this,null);
			mGetWebSettingTadk.execute("RemoteAP", "Version", "GetDMClient");

		} else {
			((TextView) findViewById(R.id.tv_hot_point_setting_text))
					.setTextAppearance(getBaseContext(),
							R.style.SettingTitleDisable);
			((TextView) findViewById(R.id.tv_fw_version)).setTextAppearance(
					getBaseContext(), R.style.SettingTitleDisable);
			((TextView) findViewById(R.id.tv_advanced_setting))
					.setTextAppearance(getBaseContext(),
							R.style.SettingTitleDisable);

			((TextView) findViewById(R.id.tv_set_fw_ver)).setVisibility(View.GONE);

			((RelativeLayout) findViewById(R.id.sett_wwwwifi_layout)).setEnabled(false);
			((LinearLayout) findViewById(R.id.udiskwifi_chooser_layout)).setEnabled(false);
			tv_connect_net_ssid.setText("");

		}
		if (BaseValue.Host != null && !BaseValue.Host.equals("")) {
			// A new FWUpgradeImpl replaces any earlier one for the current host on every call.
			// With no host the row is disabled, but an earlier instance stays in the field.
			mIFWUpgrade = new FWUpgradeImpl(this, BaseValue.Host);
			sett_fw_update.setEnabled(true);
		} else {
			sett_fw_update.setEnabled(false);
		}

		int ret = 0;
		if (StaticVariate.mac != null && !StaticVariate.mac.equals("")) {
			NotifyBean mNotifyBean = NotifyDB.getInstance().getDiskNotify(
					StaticVariate.mac, StaticVariate.versionFlag);
			if (mNotifyBean != null && mNotifyBean.newFwVersionCode != null
					&& mNotifyBean.curFwVersionCode != null) {
				// Versions are compared part by part as numbers, so "1.10" against "1.9" is
				// positive. ret stays 0 when there is no MAC or no complete record, and
				// then the marker is left unchanged.
				ret = UDiskMonitor.compareVersion(mNotifyBean.newFwVersionCode,
						mNotifyBean.curFwVersionCode);
			}
		}
		// A positive comparison switches the firmware line to the notify colour and the
		// new-firmware label. getComplete may later replace the text with the device version when
		// its task finishes.
		if (ret > 0) {
			iv_setting_fw_new_version_notify.setTextColor(getResources()
					.getColor(R.color.color_setting_notify_text));
			iv_setting_fw_new_version_notify
					.setText(getString(R.string.DM_Setting_FW_Check_New));
		}
	}

	@Override
	public void getComplete(GetWebSettingTask arg0, boolean ret,
			WebParameterManage mWebParameterManage) {
		// When the task failed, nothing changes. If RemoteAP is present, status "0" shows its
		// SSID. Otherwise a GetDMClient with disabled "1" shows wireless closed, and anything else
		// shows unconnected.
		if (ret) {
			RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
			if (mRemoteAP != null) {
				if (mRemoteAP.status.equals("0")) { // 已经连接上wifi
					tv_connect_net_ssid.setText(mRemoteAP.ssid);
				} else { // 未连接上wifi
					GetDMClient mGetDMClient = mWebParameterManage
							.getGetDMClient();
					if (mGetDMClient != null
							&& mGetDMClient.disabled.equals("1")) {
						tv_connect_net_ssid
								.setText(getString(R.string.DM_SetUI_Device_Wireless_Closed));
					} else {
						tv_connect_net_ssid
								.setText(getString(R.string.DM_Wi_FiSet_UnConnect));
					}
				}
			}
			Version mVersion = mWebParameterManage.getVersion();
			// The firmware line goes back to the normal colour and shows Version.fw2, or empty
			// text when no version came back.
			iv_setting_fw_new_version_notify.setTextColor(getResources()
					.getColor(R.color.color_setting_sub_text));
			if (mVersion != null) {
				iv_setting_fw_new_version_notify.setText(mVersion.fw2);
			} else {
				iv_setting_fw_new_version_notify.setText("");
			}
		}
	}

	/**
	 * The password must be non-null and non-empty, 8 to 32 characters long, and contain only
	 * allowed characters. Each failure shows its own toast and returns false.
	 */
	private boolean checkLoginPwd(String password) {
		boolean b = false;
		if (password == null || password.equals("")) {
			DMToast.showToast(this, getString(R.string.DM_Private_Pwd_None));
		} else {
			// The bounds are inclusive: 8 and 32 characters pass, while 7 or 33 show the length
			// toast.
			if (password.length() < 8 || password.length() > 32) {
				DMToast.showToast(this,
						getString(R.string.DM_Private_Pwd_Length));
			} else {
				if (hasIllegalChar(password)) {
					DMToast.showToast(this,
							getString(R.string.DM_Private_Pwd_Format));
				} else {
					b = true;
				}
			}
		}
		return b;
	}

	private boolean checkChangePwd(String oldpassword, String newpassword,
			String confirmpassword) {
		// Checks run in a fixed order and stop at the first failure: any empty field, then each
		// field's length of 8 to 32, then allowed characters, then new password equal to
		// confirmation. Empty, character and mismatch errors go to the dialog's tip line; length
		// errors are toasts.
		boolean b = false;
		if (oldpassword == null || oldpassword.equals("") || newpassword == null
				|| newpassword.equals("") || confirmpassword == null
				|| confirmpassword.equals("")) {
			changePwdDialog.getTipView().setText(
					getString(R.string.DM_Private_Pwd_None));
			changePwdDialog.getTipView().setVisibility(View.VISIBLE);
		} else {
			if (oldpassword.length() < 8 || oldpassword.length() > 32) {
				DMToast.showToast(this,
						getString(R.string.DM_Private_Pwd_Length));
			} else {
				if (newpassword.length() < 8 || newpassword.length() > 32) {
					DMToast.showToast(this,
							getString(R.string.DM_Private_Pwd_Length));
				} else {
					if (confirmpassword.length() < 8
							|| confirmpassword.length() > 32) {
						DMToast.showToast(this,
								getString(R.string.DM_Private_Pwd_Length));
					} else {
						if (hasIllegalChar(oldpassword)
								|| hasIllegalChar(newpassword)
								|| hasIllegalChar(confirmpassword)) {
							changePwdDialog.getTipView().setText(
									getString(R.string.DM_Private_Pwd_Format));
							changePwdDialog.getTipView().setVisibility(View.VISIBLE);
						} else {
							// Example: new abcd1234 with confirm abcd1235 passes every earlier
							// check and fails here with the confirm-error tip.
							if (!newpassword.equals(confirmpassword)) {
								changePwdDialog.getTipView().setText(
										getString(R.string.DM_Private_Pwd_ConfirmError));
								changePwdDialog.getTipView().setVisibility(View.VISIBLE);
							} else {
								b = true;
							}
						}
					}
				}
			}
		}
		return b;
	}

	private boolean hasIllegalChar(String str) {
		boolean b = false;
		// The allowed set holds digits, letters and the listed ASCII punctuation. A space or any
		// non-ASCII character is not in it, so "pass word" returns true. The loop stops at the
		// first character that is not found, and an empty string returns false.
		String pwdLegalChar = "0123456789abcdefghijklmnopqrstuvwxyz"
				+ "ABCDEFGHIJKLIMNOPQRSTUVWXYZ"
				+ "(`-=[]\\;',./~!@#$%^&*()_+{}|:\"<>?)";
		for (int i = 0; i < str.length(); i++) {
			if (pwdLegalChar.indexOf(str.charAt(i)) < 0) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * One watcher is shared by the three change-password fields; of its callbacks, only
	 * afterTextChanged changes anything.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp; // 变化后的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			changePwdDialog.getTipView().setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void setComplete(SetWebSettingTask mSetWebSettingTadk,
			boolean ret, WebParameterManage mWebParameterManage, int requestCode) {

	}

	WaitRestartDialog mWaitRestartDialog;

	@Override
	public WaitRestartDialog getWaitDialog() {
		return mWaitRestartDialog;
	}

	// 确认重启请求
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the wait-restart dialog's button reacts here: it shows a reconnect toast and goes
		// to the Wi-Fi screen. While getWaitDialog returns null, or when the click comes from
		// another dialog, nothing happens.
		WaitRestartDialog mWaitRestartDialog = getWaitDialog();
		if (mWaitRestartDialog != null && dialog.equals(mWaitRestartDialog)) {
			Toast.makeText(this, R.string.DM_SetUI_Reconnect, Toast.LENGTH_SHORT)
					.show();
			gotoWiFiConnectActivity();
		}
	}

	// 跳WiFi设置
	@Override
	protected void gotoWiFiConnectActivity() {
		// Starts the Wi-Fi connect screen, broadcasts ACTION_GOTO_WIFI_ACTIVITY for any registered
		// receivers, then finishes this screen.
		Intent mIntent = new Intent(this, WiFiConnectActivity.class);
		startActivity(mIntent);
		Intent intent = new Intent();
		intent.setAction(ACTION_GOTO_WIFI_ACTIVITY);
		sendBroadcast(intent);
		finish();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 无线连上的UI响应
	// /////////////////////////////////////////////////////////////////////////////

	class UIReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are compared exactly as registered, and the connected action uses a
			// lower-case name. The SSID extra is shown as sent, without the quote stripping done
			// in initDatas.
			String maction = intent.getAction();
			if (maction.equals("ACTION_SHOW_THE_NOTIFY_DMHiDisk")) {
				iv_setting_fw_new_version_notify.setVisibility(View.VISIBLE);

			} else if (maction.equals("ACTION_WIFI_DISCONNECTED_DMHiDisk")) {
				www_wifi_chooser
						.setText(getString((R.string.DM_Wi_FiSet_UnConnect)));
			} else if (maction.equals("action_wifi_connected_DMHiDisk")) {
				String wifiSsid = intent.getStringExtra("wifi_ssid");
				www_wifi_chooser.setText(wifiSsid);
			}
		}
	}

}
