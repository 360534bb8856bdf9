/*
 * Runs the main file browser screen, a ViewPager of category tabs (picture, video, music,
 * document, all files) that shows either phone storage or a Wi-Fi-mounted disk. The screen has an
 * action bar, a bottom guide bar for switching location, and a bottom action bar for copy, move
 * and delete in edit mode. onCreate wires views, listeners and tabs in a fixed order, and most
 * methods reach the tab fragments through TabsAdapter.getAt and getCurrentView. Mount changes
 * arrive by UDiskMonitor callback, broadcast and EventBus, and lead to disk rescans and view
 * resets. Results from FileOperationService come back as messages to FileOperationListener, which
 * shows toasts, reloads the current view and leaves edit mode. When launched with the media-backup
 * extra, only the All files tab is built, and the guide bar and move action are hidden.
 */
package com.ixtavex.hidisk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;

import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.FileOperationService;
import com.ixtavex.hidisk.MusicPlayerProxy;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.AndroidTools;
import com.ixtavex.hidisk.downloadprovider.util.AttributeTask;
import com.ixtavex.hidisk.downloadprovider.util.ClickHelper;
import com.ixtavex.hidisk.downloadprovider.util.FileTools;
import com.ixtavex.hidisk.downloadprovider.util.PreferenceUtil;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.MessageDialog;
import com.ixtavex.hidisk.ui.dialog.SelectItemDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskListViewDialog;
import com.viewpagerindicator.TabPageIndicator;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as the touch listener of the touch layout, so that swipes wider than half the screen
 * can finish the screen or wrap from the last tab to the first.
 */
public class MainTabsPager extends BaseMainActivity implements View.OnTouchListener {
	private static final String TAG = MainTabsPager.class.getSimpleName();
	/**
	 * Set from the launch intent in onCreate, before initBottomBar and handleFromMediaBak read it.
	 * Because it is static, it holds the value from the most recently created instance.
	 */
	public static boolean fromMediaBak = false;
	/**
	 * Picture view modes for phone and disk, shared statically. onDestroy, a confirmed manual
	 * rescan and a disk unmount put them back to 1, and ChangePitrueShowMode events overwrite
	 * them.
	 */
	public static int localPitrueUiMode = 1;
	public static int uDiskPitrueUiMode = 1;
	/**
	 * Swipe tracking for onTouch. mLastMotionX stays 0 until a move event arrives, and onTouch
	 * checks it so that a down followed directly by an up never counts as a swipe.
	 */
	private float mActionDownX = 0;
	private float mActionDownY = 0;
	private float mLastMotionX = 0;

	private TabsAdapter mTabsAdapter;
	private FileActionView mActionView;
	private ViewPager mViewPager;
	private TabPageIndicator mTabIndicator;
	/**
	 * Static because the static TabsAdapter constructor reads it, so onCreate must assign it
	 * before building the adapter.
	 */
	private static FragmentManager mFragmentManager;
	/**
	 * Receives the hash code of each tab's argument bundle as addPager and addPagers append tabs.
	 */
	private List<Integer> mFragCookieList = new ArrayList<Integer>();
	/**
	 * Tab positions that match the order in which addPagers adds tabs in normal mode. In
	 * media-backup mode the single All files tab sits at position 0 instead.
	 */
	private static final int PICTURE_FILE_INDEX = 0;
	private static final int VIDEO_FILE_INDEX = 1;
	private static final int MUSIC_FILE_INDEX = 2;
	private static final int EBOOK_FILE_INDEX = 3;
	private static final int ALL_FILE_INDEX = 4;
	private Activity mContext;
	private int mLocation;
	private FileOperationListener mOpListener;
	/**
	 * Token returned by UDiskMonitor.attachListener and handed back to removeListener in
	 * onDestroy.
	 */
	private long mCookie;
	/**
	 * Routes FileOperationService messages to mOpListener. It is passed to the base class in
	 * onStart, and doFileOperation also posts error messages on it directly.
	 */
	private HandlerUtil.StaticHandler mHandler;
	/**
	 * Which location the guide bar has selected, kept in mCurView; switchMode uses it to label the
	 * copy and move actions.
	 */
	private static final int VIEW_PHONE = 1;
	private static final int VIEW_UDISK = 2;

	/**
	 * Cached file view of the current tab, refreshed in OnCurrentPageChanged. Until the first page
	 * change it stays null, so getCurrentView(true) falls back to a fresh lookup.
	 */
	private IFileExplorer mCurrentFileView;
	private boolean mEditMode = false;
	public static final String EXTRA_MESSAGE = "com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE";
	public static final String EXTRA_SEL_NAME = "com.ixtavex.hidisk.ui.MainTabsPager.SEL_NAME";
	public static final String EXTRA_LOCATION = "com.ixtavex.hidisk.ui.MainTabsPager.SEL_LOCATION";
	private static String[] mTitleArray;
	private int mCurView = VIEW_PHONE;
	/**
	 * Message code uiHandler uses for mount mode changes; arg1 carries the new mode.
	 */
	private static final int WHAT_UI_MountModeChanged = 100;
	private MountReciver receiver;
	private Fragment fg;
    public List<XLFile> selectedList = new ArrayList<XLFile>();
	private PlayerModeBtn playModeBtn;

	/**
	 * Maps a file category to its tab position. Any category without a case here returns 0, the
	 * picture tab position.
	 */
	public static int type2index(XLFileTypeUtil.EFileCategoryType type) {
		int idx = 0;
		switch (type) {
		case E_PICTURE_CATEGORY:
			idx = PICTURE_FILE_INDEX;
			break;
		case E_VIDEO_CATEGORY:
			idx = VIDEO_FILE_INDEX;
			break;
		case E_MUSIC_CATEGORY:
			idx = MUSIC_FILE_INDEX;
			break;
		case E_BOOK_CATEGORY:
			idx = EBOOK_FILE_INDEX;
			break;
		default:
			break;
		}
		return idx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and unregistered in onDestroy; this is what makes the
		// onEventAsync methods receive events.
		EventBus.getDefault().register(this);
		Log.d(TAG, "MainTabsPager onCreate()");
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must be assigned before the TabsAdapter is created below, because its constructor passes
		// this static field to FragmentPagerAdapter.
		mFragmentManager = getSupportFragmentManager();
		Intent itent = getIntent();
		if (itent.getBooleanExtra("from_media_bak_DMHiDisk", false))
			fromMediaBak = true;
		else
			fromMediaBak = false;
		mOpListener = new FileOperationListener();
		// The static handler wraps the listener, so file operation messages end up in
		// FileOperationListener.handleMessage.
		mHandler = new HandlerUtil.StaticHandler(mOpListener);

		setContentView(R.layout.activity_main_tab);
		mViewPager = (ViewPager) findViewById(R.id.tab_pager);
		findViewById(R.id.touch_layout).setOnTouchListener(this);

		// Paired with the unregister call in onDestroy; the listener drives the loading icon in
		// the action bar.
		FileManagerFace.getInstance().registerStatusListener(
				mStatusChangeListener);

		// Order matters here. initActionBar sets mActionView and playModeBtn, and
		// handleFromMediaBak, switchView and the end of onCreate all dereference them.
		initDataArray();
		initActionBar();
		initBottomBar();
		initNoDiskView();
		initBroadcastReceiver();

		mTabsAdapter = new TabsAdapter(this, mViewPager);
		int location = getIntent().getIntExtra(EXTRA_LOCATION, -1);

		// An explicit location of 0 or 1 wins; otherwise the disk is chosen whenever the mount
		// mode is anything but MOUNT_NONE. For example, no extra (-1) with a Wi-Fi mount gives 1.
		// mLocation must be set before addPagers, which copies it into every tab's arguments.
		if (location == 0)
			mLocation = 0;
		else if (location == 1)
			mLocation = 1;
		else {
			int mountMode = UDiskConfig.getInstance().getMountMode();
			if (mountMode != UDiskConfig.MOUNT_NONE)
				mLocation = 1;
			else {
				mLocation = 0;
			}
		}
		handleFromMediaBak();
		addPagers();

		// The indicator must be bound before onNewIntent runs below, since onNewIntent calls
		// setCurrentItem on it.
		mTabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mTabIndicator.setViewPager(mViewPager);
		mTabIndicator.setVisibility(View.VISIBLE);

		// Reuses onNewIntent to apply the launch intent's tab index, location and file name to
		// select.
		Intent startIntent = getIntent();
		if (startIntent != null) {
			onNewIntent(startIntent);
		}

		// Runs after onNewIntent, so the location chosen earlier in onCreate decides the view that
		// shows first.
		if (mLocation == 1)
			switchView(VIEW_UDISK);
		else
			switchView(VIEW_PHONE);
		mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Every tab change goes through OnCurrentPageChanged, which swaps the cached view
				// and leaves edit mode.
				OnCurrentPageChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mTabIndicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					public void onTabReselected(int position) {
					}

					public void onDoubleTap() {
						// A double tap on the current tab scrolls its list back to the top.
						if (getCurrentView(true) != null)
							getCurrentView(true).smoothScrollToPosition(0);
					}
				});
		// The mode is handed over as a message, so mountModeChangedFun runs on the looper of
		// uiHandler rather than on the thread that called the listener.
		mCookie = UDiskMonitor.getInstance().attachListener(new UDiskMonitor.UDiskStateListener() {
			@Override
			public void onMountModeChanged(int mode) {
				Message msg = new Message();
				msg.what = WHAT_UI_MountModeChanged;
				msg.arg1 = mode;
				uiHandler.sendMessage(msg);
			}
		});
		// Sets the play button's music-page state at startup; OnCurrentPageChanged keeps it
		// current afterwards.
		playModeBtn.setInMusicPage(MUSIC_FILE_INDEX == mViewPager
				.getCurrentItem());
		ClickHelper.setXLFileLongClickListener(new myOnXLFileLongClickListener());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Gives the operation handler to the base class while the screen is started; onStop pairs
		// this with unInit.
		super.init(mHandler);
		IFileExplorer view = getCurrentView(true);
		// Each start reloads the current tab's items, so changes made while the screen was hidden
		// appear.
		if (null != view) {
			view.reloadItems(true);
		}
		// The keep-screen-on window flag follows the setting that AndroidTools.getScreenOn reads,
		// and is cleared when that setting is off.
		if (AndroidTools.getScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		super.unInit();
	}

	private void initBroadcastReceiver() {
		// Listens for the mount action and the show-on-plate action; onDestroy unregisters the
		// receiver.
		receiver = new MountReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.ixtavex.hidisk.mountAction_DMHiDisk");
		intentFilter
				.addAction("ACTION_SHOW_ON_THE_PLATE_DMHiDisk");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Built while the activity is constructed, so it uses that thread's looper. Message codes
	 * other than WHAT_UI_MountModeChanged are ignored.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UI_MountModeChanged:
				mountModeChangedFun(msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	private void initDataArray() {
		mTitleArray = new String[] { getString(R.string.DM_Control_Video),
				getString(R.string.DM_Control_Image),
				getString(R.string.DM_Control_Document),
				getString(R.string.DM_Control_Music),
				getString(R.string.DM_Public_All_Files) };
	}

	private void handleFromMediaBak() {
		// Acts only in media-backup mode. It hides the indicator, the circle, the guide bar and
		// the play button, and sets the title to the backup folder saved for StaticVariate.mac, or
		// to an empty title when no setting exists. If the backup database cannot be opened, the
		// activity finishes.
		if (fromMediaBak) {
			FrameLayout fl_indicator = (FrameLayout) findViewById(R.id.fl_indicator);
			fl_indicator.setVisibility(View.GONE);
			mActionView.hideCircle();
			BakSetDBManager m = null;
			try {
				m = new BakSetDBManager(BrothersApplication.sApplication);
			} catch (IOException e) {
				e.printStackTrace();
				finish();
				return;
			}
			BakSetBean bean = m.getDiskBakSetting(StaticVariate.mac);
			// The database is closed as soon as the single setting has been read.
			m.closeDB();
			if (bean == null)
				mActionView.setTitleText("");
			else
				mActionView.setTitleText(bean.media_bak_folder);
			
			View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
			bottomGuideBar.setVisibility(View.GONE);
			mActionView.showPlayModeBtn(false);
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent()");
		// Stored so that later getIntent calls see this intent and not the launch intent.
		setIntent(intent);
		// A missing index selects tab 0. A location other than 0 or 1 leaves the current view
		// unchanged.
		int index = intent.getIntExtra(EXTRA_MESSAGE, 0);
		mTabIndicator.setCurrentItem(index);

		String selName = intent.getStringExtra(EXTRA_SEL_NAME);
		int location = intent.getIntExtra(EXTRA_LOCATION, -1);

		if (location == 0)
			switchView(VIEW_PHONE);
		else if (location == 1)
			switchView(VIEW_UDISK);

		// A file name is selected only when the current view supports selection by name, that is,
		// when it implements IFileExplorer2.
		if (selName != null && !selName.equals("")) {
			IFileExplorer curView = getCurrentView(true);
			if (curView instanceof IFileExplorer2)
				((IFileExplorer2) curView).selFile(selName);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Resets the static picture modes so the next instance starts in mode 1, then undoes each
		// registration made in onCreate.
		localPitrueUiMode = 1;
		uDiskPitrueUiMode = 1;
		unregisterReceiver(receiver);
		FileManagerFace.getInstance().unregisterStatusListener(
				mStatusChangeListener);
		EventBus.getDefault().unregister(this);
		UDiskMonitor.getInstance().removeListener(mCookie);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, Back only leaves edit mode and consumes the key. Otherwise the All files
		// pager gets the first chance to consume it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			boolean ret = false;
			if (mEditMode) {
				// 如果是编辑模式
				switchMode(false);
				return true;
			} else {
				if (mTabsAdapter != null) {
					int i = mViewPager.getCurrentItem();
					// In media-backup mode All files is the only tab, so the current tab is
					// checked at any position. In normal mode it is checked only at
					// ALL_FILE_INDEX. A true result from AllFilesPager.onKeyDown means the key was
					// consumed.
					if (fromMediaBak) {
						Fragment fg = mTabsAdapter.getAt(i);
						if (fg instanceof AllFilesPager) {
							ret = AllFilesPager.onKeyDown(keyCode, event);
							if (ret) {
								return true;
							}
						}
					} else if (i == ALL_FILE_INDEX) {
						Fragment fg = mTabsAdapter.getAt(i);
						if (fg instanceof AllFilesPager) {
							ret = AllFilesPager.onKeyDown(keyCode, event);
							if (ret) {
								return true;
							}
						}
					}
				}
			}
		}
		// Keys not consumed above go to the base class.
		return super.onKeyDown(keyCode, event);
	}

	/** scanner state change listener */
	private FileManagerFace.ScannerStatusChangeListener mStatusChangeListener = new FileManagerFace.ScannerStatusChangeListener() {
		@Override
		public void onStart(int scanType) {
			mActionView.showLoading();
		}

		@Override
		public void onFileFound(int scanFileType, int scanLocal) {
		}

		@Override
		public void onScanning(int scanType) {
		}

		@Override
		public void onStop(final List<FileTypeGroup> fileTypeGroupList,
				int scanType) {
			// Any scan start shows the loading icon, but stopping it waits until neither the phone
			// scan nor the disk scan is running. With both scans running, the icon stays until the
			// second one ends.
			if (!(isScanningPhone() || isScanningUDisk())) {
				mActionView.stopLoading();
			}
		}

		@Override
		public void onCanceled() {
			Log.d("ra_showLoading", "onCanceled");
			if (!(isScanningPhone() || isScanningUDisk())) {
				mActionView.stopLoading();
			}
		}

		@Override
		public void onCacheToDB(int scanFileType, int fileCount,
				List<XLFile> fileGroupList) {
		}
	};

	private void initActionBar() {
		mActionView = (FileActionView) findViewById(R.id.title_bar);
		// Shows the loading icon at once if a scan is already running when the screen is created.
		if (isScanningPhone() || isScanningUDisk())
			mActionView.showLoading();
		mActionView.attachClickListener(new FileActionView.OnClickListener() {
			@Override
			public void OnClick(int actionId) {
				// The action id from the title bar is interpreted by setPagerState: 0 enters edit
				// mode, 1 selects all, and anything else unselects all.
				setPagerState(actionId);
			}
		});
		mActionView.setBackIconClickListener(new FileActionView.OnBackIconClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mActionView
				.setLoadingClickListener(new FileActionView.OnLoadingIconClickListener() {
					@Override
					public void onClick() {
						// Tapping the loading icon while no scan runs asks for confirmation before
						// a full rescan. During a scan it shows a toast for 1000 instead.
						if (!isScanningPhone() && !isScanningUDisk()) {
							MessageDialog builder = new MessageDialog(
									MainTabsPager.this, 2);
							builder.setMessage(getString(R.string.DM_Dialog_Confirm_To_Scan_All));
							builder.getTitleLinearLayout().setVisibility(
									View.GONE);
							builder.setLeftBtn(
									getString(R.string.DM_Vod_Dialog_Logout_Ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// On confirmation, the picture modes go back to 1 and
											// the current and neighbouring tabs are cleared before
											// Util.scanAllFile starts and the current view
											// reloads.
											localPitrueUiMode = 1;
											uDiskPitrueUiMode = 1;
											clearViewDate();
											Util.scanAllFile();
											getCurrentView(true).reloadItems(
													true);
										}
									});
							builder.show();
							DMStatistics.DMAS_Statistics(mContext,
									"Manually_Scan_Data");
						} else {
							DMToast.showToast(
									MainTabsPager.this,
									getString(R.string.DM_More_Detail_Scan),
									1000);
						}
					}
				});
		playModeBtn = (PlayerModeBtn) mActionView
				.findViewById(R.id.action_music_player);
		playModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the music tab is not already showing. It moves to the music tab
				// and the location of the track that is playing, then selects that track.
				if (MUSIC_FILE_INDEX != mViewPager.getCurrentItem()) {
					switchFileType(MUSIC_FILE_INDEX);
					String filePath = MusicPlayerProxy.getInstance()
							.getCurPlayPath();
					// The last path segment becomes the name to select; for example, a path ending
					// in /music/a.mp3 gives a.mp3. Util.UNCPath2Location turns the same path into
					// 0 for phone or any other value for disk.
					Uri uri = Uri.parse(filePath);
					String name = uri.getLastPathSegment();
					int location = Util.UNCPath2Location(filePath);
					switchViewByLocation(location);

					IFileExplorer curView = getCurrentView(true);
					// The cached view can be null before the first page change, so the current
					// pager is asked directly.
					if (null == curView) {
						curView = getCurrentView(false);
					}

					if (curView instanceof IFileExplorer2) {
						((IFileExplorer2) curView).selFile(name);
					}
				}
			}
		});
	}

	public void switchViewByLocation(int viewID) {
		// Any value other than 0 selects the disk view.
		if (viewID == 0) {
			switchView(VIEW_PHONE);
		} else {
			switchView(VIEW_UDISK);
		}
	}

	private void initNoDiskView() {
		TextView btnConnectWiFi = (TextView) findViewById(R.id.btn_connect_wifi);
		btnConnectWiFi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context ctx = BrothersApplication.sApplication;
				MainTabsPager.this.startActivity(new Intent(ctx,
						WiFiConnectActivity.class));
			}
		});
	}

	private void setPagerState(int actionId) {
		IFileExplorer fileView = getCurrentView(true);
		if (fileView == null) {
			fileView = getCurrentView(false);
		}
		// Entering edit mode first clears the selection and puts the view in mode 0, then shows
		// the bottom action bar through switchMode(true).
		if (actionId == 0) {
			fileView.unselectAll();
			fileView.switchMode(0);
			switchMode(true);
			DMStatistics.DMAS_Statistics(this, "Click_Edit");
		} else {
			if (actionId == 1) {
				fileView.selectAll();
			} else {
				fileView.unselectAll();
			}
			DMStatistics.DMAS_Statistics(this, "Click_Edit_Select");
		}
	}

	private IFileExplorer getCurrentView(boolean useCache) {
		IFileExplorer fileView = null;
		// The cached view is preferred when asked for and available. Otherwise the current tab's
		// pager supplies its file view, which is null if the adapter or fragment is not there yet.
		if (useCache && mCurrentFileView != null) {
			fileView = mCurrentFileView;
		} else {
			IPager pager = getCurrentPager();
			if (pager != null) {
				fileView = pager.getFileView();
			}
		}
		return fileView;
	}

	private IPager getCurrentPager() {
		IPager f = null;
		if (mTabsAdapter != null) {
			int i = mViewPager.getCurrentItem();
			// The cast requires every tab fragment to implement IPager.
			f = (IPager) mTabsAdapter.getAt(i);
		}
		return f;
	}

	private void switchMode(boolean bEdit) {
		View bottomActionBar = findViewById(R.id.bottom_action_bar);
		View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
		PlayerModeBtn btn = (PlayerModeBtn) mActionView
				.findViewById(R.id.action_music_player);
		// mEditMode is also read by the Back key handler and by showNoDiskView.
		mEditMode = bEdit;
		if (bEdit) {
			bottomGuideBar.setVisibility(View.GONE);
			bottomActionBar.setVisibility(View.VISIBLE);
			TextView viewCopy = (TextView) bottomActionBar
					.findViewById(R.id.op_copy);
			TextView viewMove = (TextView) bottomActionBar
					.findViewById(R.id.op_move);
			TextView viewDelete = (TextView) bottomActionBar
					.findViewById(R.id.op_delete);
			Resources resource = getResources();
			// Copy and move are shown as selected only under a Wi-Fi mount. Delete is selected on
			// the phone view in every case, and on the disk view only under a Wi-Fi mount.
			boolean isEnable = false;
			if (UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI)
				isEnable = true;
			// Labels name the destination: from the phone view files go to the wireless storage,
			// and from the disk view they go to the phone.
			if (mCurView == VIEW_PHONE) {
				viewCopy.setText(resource
						.getString(R.string.DM_Task_Copy_WirelessStorage));
				viewMove.setText(resource
						.getString(R.string.DM_Task_Move_WirelessStorage));
				viewDelete.setSelected(true);
			} else if (mCurView == VIEW_UDISK) {
				viewCopy.setText(resource
						.getString(R.string.DM_Task_Copy_Mobile));
				viewMove.setText(resource
						.getString(R.string.DM_Task_Move_Mobile));
				viewDelete.setSelected(isEnable);
			}
			viewCopy.setSelected(isEnable);
			viewMove.setSelected(isEnable);
		} else {
			// Leaving edit mode restores the guide bar, except in media-backup mode, and returns
			// the current view to mode 1.
			if (!fromMediaBak)
				bottomGuideBar.setVisibility(View.VISIBLE);
			bottomActionBar.setVisibility(View.GONE);
			mActionView.reset();
			IFileExplorer curView = getCurrentView(true);
			if (curView != null) {
				curView.switchMode(1);
			}
		}
	}

	private class FileOperationListener implements HandlerUtil.MessageListener {
		@Override
		public void handleMessage(Message msg) {
			String strOp = null;
			// The four finished messages set strOp, while progress, same-name, error,
			// special-symbol, size and permission messages go to their own handlers. The operation
			// kind is later told apart by comparing strOp with the same localized strings.
			if (msg.what == FileOperationService.MSG_DELETE_FINISHED) {
				strOp = getString(R.string.fileexplore_operation_delete);
			} else if (msg.what == FileOperationService.MSG_COPY_FINISHED) {
				strOp = getString(R.string.fileexplore_operation_copy);
			} else if (msg.what == FileOperationService.MSG_RENAME_FINISHED) {
				strOp = getString(R.string.fileexplore_operation_rename);
			} else if (msg.what == FileOperationService.MSG_MOVE_FINISHED) {
				strOp = getString(R.string.fileexplore_operation_move);
			} else if (msg.what == FileOperationService.MSG_PROGRESS_CHANGED) {
				double progress = (Double) msg.obj;
				if (mProgressDialog != null) {
					mProgressDialog.setProgress((int) progress);
				}
			} else if (msg.what == FileOperationService.MSG_SAME_FILE) {
				FileOperationService.SameNameInfo data = (FileOperationService.SameNameInfo) msg.obj;
				onSameFile(data);
			} else if (msg.what == FileOperationService.MSG_ERROR) {
				int err = (Integer) msg.obj;
				onError(err);
			} else if (msg.what == FileOperationService.MSG_CONTAIN_SPECIAL_SYMBOLS) {
				String path = (String) msg.obj;
				onSpecialSymbols(path);
			} else if (msg.what == FileOperationService.MSG_MORE_THAN_4G) {
				FileOperationService.SameNameInfo path = (FileOperationService.SameNameInfo) msg.obj;
				onMoreThan4G(path);
			} else if (msg.what == FileOperationService.MSG_NO_PERMISSION) {
				FileOperationService.SameNameInfo path = (FileOperationService.SameNameInfo) msg.obj;
				AwardExtraSDCardPermission(path);
			} else {
				// Unknown message codes return here, so they neither dismiss the progress dialog
				// nor leave edit mode.
				return;
			}
			if (null != strOp) {
				// arg1 carries the outcome. For copy and move, the success toast appears only when
				// arg2 is non-zero, while delete and rename always show it.
				if (msg.arg1 == FileOperationService.OP_SUCCESSED) {
					if (strOp.equals(getString(R.string.fileexplore_operation_copy))) {
						if (msg.arg2 != 0)
							DMToast.showToast(
									MainTabsPager.this,
									R.string.DM_Fileexplore_Operation_Copy_Success);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_move))) {
						if (msg.arg2 != 0)
							DMToast.showToast(
									MainTabsPager.this,
									R.string.DM_Fileexplore_Operation_Move_Success);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_delete))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Remind_Operate_DeleteSuccess);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_rename))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_More_Rename_Updata_Success);
					}
					// For every operation but rename, obj is a map from a key to the files it
					// affected, and each entry is passed to onSuccess along with arg2.
					if (!strOp.equals(getString(R.string.fileexplore_operation_rename))) {
						HashMap<String, List> map = (HashMap<String, List>) (msg.obj);
						Set<String> set = map.keySet();
						Iterator<String> iter = set.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							List<XLFile> files = map.get(key);
							onSuccess(strOp, key, files, msg.arg2);
						}
					}
				} else if (msg.arg1 == FileOperationService.OP_FAILED) {
					if (strOp.equals(getString(R.string.fileexplore_operation_copy))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Fileexplore_Operation_Copy_Fail);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_move))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Fileexplore_Operation_Move_Fail);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_delete))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Remind_Operate_DeleteFailed);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_rename))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_More_Rename_Updata_Error);
					}
				} else if (msg.arg1 == FileOperationService.OP_CANCELED) {
					if (strOp.equals(getString(R.string.fileexplore_operation_copy))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Fileexplore_Operation_Copy_File_Stop);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_move))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Fileexplore_Operation_Move_File_Stop);
					} else if (strOp.equals(getString(R.string.fileexplore_operation_delete))) {
						DMToast.showToast(MainTabsPager.this,
								R.string.DM_Fileexplore_Operation_Delete_File_Stop);
					}
				}
				// Any finished operation, whatever its outcome, closes the progress dialog and
				// reloads the current view.
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
				getCurrentView(true).reloadItems(true);
			}
			// Every recognised message, progress updates included, ends by leaving edit mode.
			switchMode(false);
		}
	}

	private void doFileOperation(final int op) {
		// Works on the current selection. Delete asks for confirmation, local files need a Wi-Fi
		// mount and a chosen disk, and disk files go straight to the two-argument overload.
		IFileExplorer curView = getCurrentView(true);
		if (curView == null) {
			curView = getCurrentView(false);
			if (curView == null) {
				Log.d(TAG, "curView is null");
				return;
			}
		}
		final List<XLFile> list = curView.getSelectedFiles();
		// With nothing selected, only a warning toast is shown.
		if (list.size() == 0)
			DMToast.showToast(this, R.string.DM_FileOP_Warn_Select_File);
		else {
			final UDiskConfig config = UDiskConfig.getInstance();
			if (op == FileOperationService.FILE_OP_DELETE) {
				MessageDialog builder = new MessageDialog(this);
				builder.setTitle(R.string.DM_Public_Delete);
				builder.setMessage(getString(R.string.DM_Remind_Operate_DeleteFile));
				builder.setTitleContent(getString(R.string.DM_Fileexplore_Operation_Titleoperation));
				builder.setLeftBtn(getString(R.string.DM_Control_Cancel), null);
				builder.setRightBtn(
						getString(R.string.DM_Vod_Dialog_Logout_Ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the files that filterROFile keeps for the disk's storage
								// sections are deleted. If it keeps none, only a read-only toast
								// appears.
								ArrayList<XLFile> rwList = (ArrayList<XLFile>) filterROFile(
										list,
										config.getUdiskStorageSectionList());
								if (rwList.size() == 0) {
									DMToast.showToast(
											MainTabsPager.this,
											getString(R.string.DM_Read_Only_Operater_Remind),
											1);
									return;
								}
								// The toast reports how many files were dropped; for example, with
								// 5 selected and 3 kept, 2 is formatted into the message.
								if (list.size() - rwList.size() > 0) {
									int filterNum = list.size() - rwList.size();
									String filterNumStr_temp = getResources().getString(
											R.string.DM_RO_Disk_Overleap_Ro_Files);
									String filterNumStr = String.format(
											filterNumStr_temp, filterNum);
									DMToast.showToast(MainTabsPager.this,
											filterNumStr,
											1000);
								}
								doFileOperation(op, rwList);
								return;
							}
						});
				builder.show();
			} else if (list.get(0).mLocation == XLFile.LOCATION_LOCAL) {
				int mountMode = UDiskConfig.getInstance().getMountMode();
				if (mountMode == UDiskConfig.MOUNT_WIFI) {
					List<StorageSection> storageList = config
							.getUdiskStorageSectionList();
					// When the storage section list is null, nothing happens and no message is
					// shown.
					if (storageList != null) {
						// With several storage sections, the user picks a target disk, and a
						// read-only choice is refused with a toast.
						if (storageList.size() > 1) {
							final SelectItemDialog builder = new SelectItemDialog(
									this, storageList);
							builder.setTitleContent(getString(R.string.DM_Remind_Operate_Select_Disk));
							builder.setOnSelectListener(new SelectItemDialog.OnItemSelected() {
								@Override
								public void onSelect(String name) {
									builder.dismiss();
									if (!isDiskReadOnly(
											name,
											config.getUdiskStorageSectionList())) {
										doFileOperation(op, name, list);
									} else {
										DMToast.showToast(
												MainTabsPager.this,
												getString(R.string.DM_Read_Only_Operater_Remind),
												1);
									}
								}
							});
							builder.setLeftBtn(
									getString(R.string.DM_Control_Cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											builder.dismiss();
										}
									});
							builder.show();
						} else if (storageList.size() == 1) {
							// With exactly one section, the first disk name reported by Webdav is
							// used without asking.
							String firstDiskName = config
									.getFirstDiskNameFromWebdav();
							Log.d("ra_getRW", "firstDiskName--?>"
									+ firstDiskName);
							if (!isDiskReadOnly(
									firstDiskName,
									config.getUdiskStorageSectionList())) {
								doFileOperation(op, firstDiskName, list);
							} else {
								DMToast.showToast(
										this,
										getString(R.string.DM_Read_Only_Operater_Remind),
										1);
							}
						} else {
							// An empty section list posts an error code through mHandler, so
							// onError handles it like a service error.
							mHandler.obtainMessage(FileOperationService.MSG_ERROR, Integer.valueOf(4)).sendToTarget();
						}
					}
				} else {
					// Without a Wi-Fi mount, another error code is posted the same way.
					mHandler.obtainMessage(
						FileOperationService.MSG_ERROR,
						Integer.valueOf(3)).sendToTarget();
				}
			} else {
				// Files already on the disk use the overload that takes no target name.
				doFileOperation(op, list);
			}
		}
	}

	private boolean checkUdisk(int op, int fileLocation) {
		return true;
	}

	private void initBottomBar() {
		// Wires one shared click listener to the two location buttons and the three edit actions.
		// In media-backup mode the move action and its separator are hidden.
		View bottomActionBar = findViewById(R.id.bottom_action_bar);
		View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
		TextView viewCopy = (TextView) bottomActionBar
				.findViewById(R.id.op_copy);
		TextView viewMove = (TextView) bottomActionBar
				.findViewById(R.id.op_move);
		ImageView ivSepMove = (ImageView)bottomActionBar.findViewById(R.id.iv_sep_move);
		if (fromMediaBak) {
			ivSepMove.setVisibility(View.GONE);
			viewMove.setVisibility(View.GONE);
		}
		TextView viewDelete = (TextView) bottomActionBar
				.findViewById(R.id.op_delete);
		ViewGroup viewPhone = (ViewGroup) bottomGuideBar
				.findViewById(R.id.locate_phone);
		ViewGroup viewUdisk = (ViewGroup) bottomGuideBar
				.findViewById(R.id.locate_udisk);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.locate_phone:
					switchView(VIEW_PHONE);
					break;
				case R.id.locate_udisk:
					switchView(VIEW_UDISK);
					break;
				case R.id.op_copy:
					// Copy and move need some mount mode other than MOUNT_NONE; otherwise a
					// not-connected toast is shown. Delete goes ahead without that check.
					int mountMode = UDiskConfig.getInstance().getMountMode();
					if (mountMode != UDiskConfig.MOUNT_NONE)
						doFileOperation(FileOperationService.FILE_OP_COPY);
					else {
						DMToast.showToast(mContext,
								getString(R.string.DM_Not_Connect_Remind));
					}
					break;
				case R.id.op_move:
					int mountMode1 = UDiskConfig.getInstance().getMountMode();
					if (mountMode1 != UDiskConfig.MOUNT_NONE)
						doFileOperation(FileOperationService.FILE_OP_MOVE);
					else {
						DMToast.showToast(mContext,
								getString(R.string.DM_Not_Connect_Remind));
					}
					break;
				case R.id.op_delete:
					doFileOperation(FileOperationService.FILE_OP_DELETE);
					break;
				default:
					break;
				}
			}
		};
		viewCopy.setOnClickListener(listener);
		viewMove.setOnClickListener(listener);
		viewPhone.setOnClickListener(listener);
		viewUdisk.setOnClickListener(listener);
		viewDelete.setOnClickListener(listener);
	}

	private void updateAllInitLocation(int location) {
		// Pushes the location into every tab fragment that exists and into its file view, so tabs
		// that are not showing also switch between phone and disk.
		int count = mTabsAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (mTabsAdapter.getAt(i) != null) {
				((IPager) mTabsAdapter.getAt(i)).initLocation(location);
				IFileExplorer cur = ((IPager) mTabsAdapter.getAt(i))
						.getFileView();
				if (cur != null) {
					System.out.println("test1322 location" + location);
					cur.setLocation(location);
				}
			}
		}
	}

	private void clearViewDate() {
		// Clears the data of the current tab and its immediate neighbours only; tabs further away
		// keep their data.
		IFileExplorer fileView = getCurrentView(true);
		if (fileView != null)
			fileView.clearDate();
		IFileExplorer left = getLeftView();
		IFileExplorer right = getRightView();
		if (left != null)
			left.clearDate();
		if (right != null)
			right.clearDate();

	}

	private IFileExplorer getLeftView() {
		// Returns null at the first tab; for example, when the current item is 0, left is -1.
		int curid = mViewPager.getCurrentItem();
		int left = curid - 1;
		if (left < 0)
			return null;

		if (mTabsAdapter.getAt(left) != null) {

			return ((IPager) mTabsAdapter.getAt(left)).getFileView();
		}

		return null;
	}

	private IFileExplorer getRightView() {
		int curid = mViewPager.getCurrentItem();
		int right = curid + 1;
		// Returns null at the last tab; for example, with 5 tabs and the current item 4, right is
		// 5, which is past getCount() - 1.
		if (right > mTabsAdapter.getCount() - 1)
			return null;
		if (mTabsAdapter.getAt(right) != null) {

			return ((IPager) mTabsAdapter.getAt(right)).getFileView();
		}
		return null;
	}

	public void switchView(int viewId) {
		DMImageLoader.getInstance().pause();
		DMImageLoader.getInstance().resume();
		// mCurView is updated before the branch, so switchMode labels the actions for the disk
		// even when no disk is mounted and the no-disk view is shown.
		mCurView = viewId;
		View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
		ViewGroup viewPhone = (ViewGroup) bottomGuideBar
				.findViewById(R.id.locate_phone);
		ViewGroup viewUdisk = (ViewGroup) bottomGuideBar
				.findViewById(R.id.locate_udisk);
		// The phone view is always available: it hides the no-disk view and sets location 0 on the
		// current view and on all tabs.
		if (viewId == VIEW_PHONE) {
			showNoDiskView(false);
			switchLocation(0);
			updateAllInitLocation(0);
			viewPhone.setSelected(true);
			viewUdisk.setSelected(false);
			try {
				if (!fromMediaBak)
					mActionView.setLocationShow(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (viewId == VIEW_UDISK) {
			int mountMode = UDiskConfig.getInstance().getMountMode();
			// The disk view switches the tabs to location 1 only under a Wi-Fi mount. Otherwise
			// the no-disk view covers the pager, and the tabs keep their previous location.
			if (mountMode == UDiskConfig.MOUNT_WIFI) {
				showNoDiskView(false);
				switchLocation(1);
				updateAllInitLocation(1);
			} else {
				showNoDiskView(true);
			}
			// The guide bar selection follows the request even when the no-disk view is shown.
			viewPhone.setSelected(false);
			viewUdisk.setSelected(true);
			// Any exception thrown by setLocationShow is caught and printed, so the switch still
			// completes.
			try {
				if (!fromMediaBak)
					mActionView.setLocationShow(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNoDiskView(boolean show) {
		// Showing the no-disk view hides the pager, the indicator and the edit and play buttons.
		// Hiding it restores them, subject to media-backup mode, the All files back stack and edit
		// mode.
		NoUDiskView noDiskView = (NoUDiskView) findViewById(R.id.no_udsik_view);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		if (show) {
			noDiskView.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
			mActionView.showEditBtn(false);
			mActionView.showPlayModeBtn(false);
		} else {
			noDiskView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			if (fromMediaBak)
				mActionView.showPlayModeBtn(false);
			else
				mActionView.showPlayModeBtn(true);
			// On the All files tab, the edit button appears only when the pager's back stack holds
			// at least 2 entries.
			if (mViewPager.getCurrentItem() == ALL_FILE_INDEX) {
				Fragment fg = mTabsAdapter.getAt(ALL_FILE_INDEX);
				if (fg != null && fg instanceof AllFilesPager) {
					int size = ((AllFilesPager) fg).getBackStackSize();
					if (size < 2) {
						mActionView.showEditBtn(false);
					} else {
						mActionView.showEditBtn(true);
					}
				}
			} else {
				// On other tabs, the edit button is shown again unless edit mode is active.
				if (!mEditMode)
					mActionView.showEditBtn(true);
			}
		}
	}

	private void switchLocation(int location) {
		// mLocation is stored even when there is no current view to update.
		mLocation = location;
		IFileExplorer fileView = getCurrentView(true);
		if (fileView == null)
			return;
		else
			fileView.setLocation(location);
	}

	@SuppressWarnings("unused")
	private int getLocation() {
		return mLocation;
	}

	private void switchFileType(int idx) {
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setCurrentItem(idx);
	}

	private void OnCurrentPageChanged() {
		// The old cached view returns to mode 1 before the cache moves to the new tab, so a
		// selection mode does not carry over to the page that is no longer showing.
		if (mCurrentFileView != null) {
			mCurrentFileView.switchMode(1);
		}
		int index = mViewPager.getCurrentItem();
		// On the All files tab, the edit button is hidden while the back stack has fewer than 2
		// entries. With 2 or more entries, the button is left as it was.
		if (index == ALL_FILE_INDEX) {

			mActionView.setMode(0);
			Fragment fg = mTabsAdapter.getAt(index);
			if (fg != null && fg instanceof AllFilesPager) {
				int size = ((AllFilesPager) fg).getBackStackSize();
				if (size < 2) {
					mActionView.showEditBtn(false);
				}
			}
		} else {
			mActionView.setMode(0);
			mActionView.showEditBtn(true);
		}
		PlayerModeBtn btn = (PlayerModeBtn) mActionView
				.findViewById(R.id.action_music_player);
		btn.setInMusicPage(index == MUSIC_FILE_INDEX);
		// The cache is refreshed with a fresh lookup, then switchMode(false) puts the new tab's
		// view in mode 1 and resets the bars.
		mCurrentFileView = getCurrentView(false);
		switchMode(false);
	}

	/**
	 * Keeps the tab descriptions in order, plus a map from tab position to fragment that the
	 * activity queries through getAt.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter {
		private final Context mContext;
		private final ViewPager mViewPager;
		/**
		 * Keys are tab positions. Entries put here by addTab are replaced whenever the ViewPager
		 * requests that position through getItem.
		 */
		private Map<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			private final String title;

			TabInfo(String _title, Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
				title = _title;
			}
		}

		public TabsAdapter(MainTabsPager activity, ViewPager pager) {
			super(mFragmentManager);
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
			// A limit of 5 pages on each side keeps all five tabs alive as the user pages, so
			// getAt and the neighbour lookups usually find a fragment.
			mViewPager.setOffscreenPageLimit(5);
		}

		public void addTab(String title, Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(title, clss, args);
			mTabs.add(info);
			// The new fragment is keyed by the map's size, which equals its tab position as long
			// as tabs are only ever appended.
			Fragment fragment = Fragment.instantiate(mContext,
					info.clss.getName(), info.args);
			mFragmentMap.put(mFragmentMap.size(), fragment);
			notifyDataSetChanged();
		}

		public Fragment getAt(int position) {
			// Returns null when the map is empty; otherwise it returns the entry for position,
			// which is null if no fragment is stored there.
			Iterator<Map.Entry<Integer, Fragment>> iterator = mFragmentMap
					.entrySet().iterator();

			if (iterator.hasNext()) {
				Map.Entry<Integer, Fragment> entry = iterator.next();
				return mFragmentMap.get(position);
			}

			return null;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a fresh fragment from the stored class and arguments and records it under its
			// position, so getAt then returns the instance the pager uses.
			TabInfo info = mTabs.get(position);
			Fragment fragment = Fragment.instantiate(mContext,
					info.clss.getName(), info.args);
			mFragmentMap.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			TabInfo info = mTabs.get(position);
			return info.title;
		}
	}

	private void addPager(String title, Class<?> cls, int mode,
			XLFileTypeUtil.EFileCategoryType type) {
		// Arguments carry the mode, the category ordinal and the location in effect when the tab
		// is added; changes to mLocation afterwards reach the tabs only through initLocation.
		Bundle bundle = new Bundle();
		bundle.putInt("PAGER_MODE", mode);
		bundle.putInt("PAGER_TYPE", type.ordinal());
		bundle.putInt("PAGER_LOCATION", mLocation);
		mTabsAdapter.addTab(title, cls, bundle);
		// The hash code of the tab's argument bundle is recorded for this tab.
		mFragCookieList.add(bundle.hashCode());
	}

	private void addPagers() {
		// Normal mode adds picture, video, music and document tabs in the order of the index
		// constants; the picture tab uses mode 1 and the others mode 0. All files is always added
		// last, so in media-backup mode it is the only tab.
		if (!fromMediaBak) {
			addPager(getString(R.string.DM_Control_Image),
					FilePictruePager.class, 1,
					XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY);
			addPager(getString(R.string.DM_Control_Video), FilePager.class,
					0, XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY);
			addPager(getString(R.string.DM_Control_Music), FilePager.class,
					0, XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY);
			addPager(getString(R.string.DM_Control_Document), FilePager.class,
					0, XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY);
		}
		System.out.println("oncreate mLocation" + mLocation);
		// The All files tab receives only the location, with no mode or category.
		Bundle bundle = new Bundle();
		bundle.putInt("PAGER_LOCATION", mLocation);
		mTabsAdapter.addTab(getString(R.string.DM_Public_All_Files),
				AllFilesPager.class, bundle);
		mFragCookieList.add(bundle.hashCode());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX(), y = event.getY();
		// The swipe threshold is half the screen width; for example, a 1080-pixel screen gives
		// 540.
		float mTouchSlop = (float) (AndroidConfig.getScreenWidth() / 2.0);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mActionDownX = x;
			mActionDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Recording a non-zero X here is what lets ACTION_UP treat the gesture as a swipe.
			mLastMotionX = x;
			mActionDownY = y;
			break;
		case MotionEvent.ACTION_UP:
			// A rightward swipe wider than the threshold counts; for example, down at 100 and up
			// at 700 moves 600, which is more than 540. It finishes the screen when the pager is
			// hidden or showing the first tab.
			if ((x - mActionDownX > mTouchSlop) && mLastMotionX != 0) {
				mActionDownX = 0;
				mLastMotionX = 0;
				boolean bfin = true;
				if (mViewPager != null
						&& mViewPager.getVisibility() == View.VISIBLE) {
					final int index = mViewPager.getCurrentItem();
					if (index > 0)
						bfin = false;
				}
				if (bfin) {
					finish();
					return true;
				}
			} else if ((mActionDownX - x > mTouchSlop) && mLastMotionX != 0) {
				mActionDownX = 0;
				mLastMotionX = 0;
				if (mViewPager != null
						&& mViewPager.getVisibility() == View.VISIBLE) {
					final int index = mViewPager.getCurrentItem();
					if (index == mTabsAdapter.getCount() - 1) {
						mViewPager.setCurrentItem(0, false);
						return true;
					}
				}
			}
			break;
		// Cancel clears the tracking state, then falls through to default.
		case MotionEvent.ACTION_CANCEL:
			mActionDownX = 0;
			mLastMotionX = 0;
			mActionDownY = 0;
		default:
			break;
		}
		// Events that do not trigger an action are forwarded to the main tab layout and consumed
		// here.
		findViewById(R.id.main_tab).dispatchTouchEvent(event);
		return true;
	}

	public boolean isScanningUDisk() {
		return FileManagerFace.getInstance().isUDiskScanRunning();
	}

	public boolean isScanningPhone() {
		return FileManagerFace.getInstance().isLocalScanRunning();
	}

	/**
	 * Reacts to the mount broadcast through doMountAction, and to the show-on-plate broadcast.
	 */
	class MountReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String maction = intent.getAction();
			if (maction
					.equals("com.ixtavex.hidisk.mountAction_DMHiDisk")) {
				int mount_value = intent
						.getIntExtra("mount_val", 0);
				doMountAction(mount_value);
			} else if (maction
					.equals("ACTION_SHOW_ON_THE_PLATE_DMHiDisk")) {
				// Under a Wi-Fi mount, show-on-plate cancels a running disk scan, drops the cached
				// disk entries and resets every tab's view mode. Unlike doMountAction, it starts
				// no new scan.
				int mountMode = UDiskConfig.getInstance().getMountMode();
				if (UDiskConfig.MOUNT_WIFI == mountMode) {
					if (isScanningUDisk())
						FileManagerFace.getInstance().cancelScanUdisk();
					FileDB.getInstance().deleteUdiskAll();
					uDiskPitrueUiMode = 1;
					int count = mTabsAdapter.getCount();
					for (int i = 0; i < count; i++) {
						if (mTabsAdapter.getAt(i) != null) {
							Fragment fg = mTabsAdapter.getAt(i);
							if (fg != null && fg instanceof IPager) {
								((IPager) fg).getFileView()
										.resetUiMode();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts only for a non-zero type while the mount mode is Wi-Fi. It cancels any running disk
	 * scan, clears the disk cache and starts a new disk scan before resetting each tab's view
	 * mode.
	 */
	public void doMountAction(int type) {
		if (type != 0
				&& UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI) {
			if (isScanningUDisk())
				FileManagerFace.getInstance().cancelScanUdisk();
			Log.d("ra_startout", "mtp doMountAction");
			FileDB.getInstance().deleteUdiskAll();
			FileManagerFace.getInstance().scanUdisk(true, true);
			int count = mTabsAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (mTabsAdapter.getAt(i) != null) {
					Fragment fg = mTabsAdapter.getAt(i);
					if (fg != null && fg instanceof IPager) {
					    ((IPager)fg).getFileView().resetUiMode();
					}
				}
			}
		}
	}

	/**
	 * Contract that every tab fragment must meet, because getCurrentPager and
	 * updateAllInitLocation cast fragments to it.
	 */
	public interface IPager {
		public IFileExplorer getFileView();

		public void initLocation(int location);
	}

	/**
	 * Mode 1 switches to the disk view. Mode 0 shows the no-disk view only if the disk view is
	 * current. Other values switch nothing but still take the rescan branch below.
	 */
	private void mountModeChangedFun(int mode) {
		switch (mode) {
		case 1:
			switchView(VIEW_UDISK);
			break;
		case 0:
			if (mCurView == VIEW_UDISK)
				showNoDiskView(true);
			break;
		}
		// Any non-zero mode starts a disk rescan and reloads the current view.
		if (mode != 0) {
			Log.d(TAG, "307 go");
			FileManagerFace.getInstance().scanUdisk(true, true);
			getCurrentView(true).reloadItems(true);
		} else {
			// Mode 0 resets the disk picture mode, but only the fragment at position 0 is reset,
			// and only when it is a FilePictruePager. Then any running disk scan is cancelled and
			// the cached disk entries are dropped.
			uDiskPitrueUiMode = 1;
			Fragment fg = mTabsAdapter.getAt(0);
			if (fg != null && fg instanceof FilePictruePager) {
				((IPager)fg).getFileView().resetUiMode();
			}
			if (isScanningUDisk())
				FileManagerFace.getInstance().cancelScanUdisk();
			FileDB.getInstance().deleteUdiskAll();
			Log.d(TAG, "307 else");
		}
	}

	public class ResetPictrueViewUiMode {
		public int uiMode;

		public ResetPictrueViewUiMode(int mode) {
			uiMode = mode;
		}
	}

	/**
	 * EventBus delivers onEventAsync on a background thread, so the static modes are set there and
	 * view changes are posted with runOnUiThread.
	 */
	public void onEventAsync(FilePictrueView.ChangePitrueShowMode event) {
		localPitrueUiMode = event.localUiMode;
		uDiskPitrueUiMode = event.udiskUiMode;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.bottom_action_bar).setVisibility(View.GONE);
				mActionView.reset();

			}
		});

	}

	/**
	 * The edit button follows event.isShow only in media-backup mode or on the All files tab; on
	 * other tabs the event is ignored.
	 */
	public void onEventAsync(final FileManagerDirView.CtrlFileActionViewMode event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mActionView != null && mViewPager != null) {
					if (fromMediaBak || mViewPager.getCurrentItem() == ALL_FILE_INDEX) {
						if (event.isShow) {
							mActionView.showEditBtn(true);
						} else {
							mActionView.showEditBtn(false);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a long-click menu whose entries depend on the item: a root directory gets Property, a
	 * directory gets Rename and Property, and a file gets Open, Share, Rename and Property.
	 */
	private class myOnXLFileLongClickListener implements ClickHelper.onXLFileLongClickListener {

		@Override
		public void onLongClick(final XLFile xlfile, final boolean isRootDir) {
			Log.d("MTPActivity", xlfile.getDirPath());
			UDiskListViewDialog.MyItemClickListener ocl = new UDiskListViewDialog.MyItemClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Clicked positions are shifted so that each action keeps one case number
					// across the three menus. For example, on a directory position 0 becomes 2
					// (Rename), and on a root directory position 0 becomes 3 (Property).
					if (isRootDir) {
						id += 3;
					} else if (xlfile.isDir()) {
						id += 2;
					}

					switch (id) {
					case 0:
						// On the Wi-Fi disk, books that do not end in .txt, pictures and music are
						// downloaded before opening; every other file is opened directly with
						// thirdPartOpen.
						if (xlfile.getType() == XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY
								&& xlfile.mLocation == XLFile.LOCATION_WIFI_UDISK
								&& !xlfile.mPath.toLowerCase().endsWith(".txt")) {
							downloadFileToDO(MainTabsPager.this, xlfile,
									DOWN_TO_OPEN);
						} else if ((xlfile.getType() == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY || xlfile
								.getType() == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY)
								&& xlfile.mLocation == XLFile.LOCATION_WIFI_UDISK) {
							downloadFileToDO(MainTabsPager.this, xlfile,
									DOWN_TO_OPEN);
						} else {
							FileTools.thirdPartOpen(xlfile, MainTabsPager.this);
						}
						DMStatistics.DMAS_Statistics(mContext,
								"Click_Third_Party");
						break;
					case 1:
						shareFile(xlfile);
						DMStatistics.DMAS_Statistics(mContext, "Click_Share");
						break;

					case 2:
						renameFile(xlfile);
						DMStatistics.DMAS_Statistics(mContext, "Click_Rename");
						break;
					case 3:
						AttributeTask mAttributeTask = new AttributeTask(
								MainTabsPager.this, xlfile);
						mAttributeTask.execute();
						DMStatistics.DMAS_Statistics(mContext,
								"Click_Property");
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			};
			ArrayList<String> datas = new ArrayList<String>();
			if (isRootDir) {
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_Maindialog_Property));
			} else if (xlfile.isDir()) {
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_ActionSheet_Rename));
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_Maindialog_Property));
			} else {
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_ActionSheet_Open_App));
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_ActionSheet_Share));
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_ActionSheet_Rename));
				datas.add(Util.getInstance().getContext()
						.getString(R.string.DM_Maindialog_Property));
			}
			UDiskListViewDialog listViewDialog = new UDiskListViewDialog(
					MainTabsPager.this, 1, datas, ocl);
			listViewDialog.setTitleContent(Util
					.getInstance()
					.getContext()
					.getString(
							R.string.DM_Maindialog_Operation));
			listViewDialog.show();
		}
	}
	
	/**
	 * Handles the result of the document tree request with code 0. A tree on primary storage is
	 * refused and the permission dialog is shown again; any other tree is saved and kept.
	 */
	@TargetApi(21)
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Uri treeUri = resultData.getData();
			String treePath = treeUri.getPath();
			// A path containing "primary" is taken to be internal storage, so the user is asked to
			// pick the external SD card instead.
			if (treePath.contains("primary")) {
				DMToast.showToast(mContext,
						getString(R.string.DM_pleses_choose_extra_sd_card));
				if (mImgDialog != null) {
					mImgDialog.show();
				}
			} else {
				// The tree URI is saved in preferences, and only the read and write grant bits
				// present in the result flags are made persistable.
				PreferenceUtil.setSharedPreferenceUri(
						R.string.key_internal_uri_extsdcard, treeUri);
				// save permission
				final int takeFlags = resultData.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri,
						takeFlags);

				// Releases the inherited globalSemaphore and drops the reference, so a later
				// result does not release it a second time.
				if (globalSemaphore != null) {
					globalSemaphore.release();
					globalSemaphore = null;
				}
			}
		}
	}
}
