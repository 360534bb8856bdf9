/*
 * A process-wide singleton that drives a music service through MP_ServiceManager and mirrors its
 * state into listeners and an ongoing notification. init registers the notification-button
 * receiver, starts a one-second polling timer and binds the service. Play requests made before the
 * service connects are parked in mIndex or mPlayPath and replayed in onServiceConnectCompleted.
 * Service callbacks and timer ticks are re-posted to mHandler, which fires file, progress and
 * state events to listeners keyed by cookie. showProgressNotify builds the notification before
 * each play, and later callbacks edit that stored notification.
 */
package com.ixtavex.hidisk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dm.MusicPlayer.IOnServiceConnectComplete;
import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.MusicPlayer.MusicConnectListener;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.utils.common.FileUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.ui.MainTabsPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerProxy {

	private static final String TAG = MusicPlayerProxy.class.getSimpleName();

	/**
	 * The single shared instance, created lazily by getInstance without locking.
	 */
	private static MusicPlayerProxy mProxy;
	private boolean mInited = false;
	private Context mContext;
	private MP_ServiceManager mMP_ServiceManager;
	/**
	 * The play list as URI strings built by setPlayList; indexes passed to playIndex and startPlay
	 * refer into this list.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * A path asked for by playFile(XLFile) while the service was not connected; it is played and
	 * cleared in onServiceConnectCompleted.
	 */
	private String mPlayPath;
	/**
	 * Set true only in onServiceConnectCompleted and false in uninit; it gates the direct service
	 * calls in the public methods.
	 */
	private boolean mServericeOK=false;
	/**
	 * An index from playIndex that is waiting for the service to connect; -1 means none is
	 * pending.
	 */
	private int mIndex=-1;

	private int mPlayListLocation = -1;

	/**
	 * Service callbacks and timer ticks are posted here, so listeners and notification updates run
	 * on this Handler's thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Kept locally so the mode can be pushed to the service once it connects.
	 */
	private int mCurPlayMode = 1;
	private Timer mTimer = null;
	private TimerTask mTimerTask;

	public static final long INVALID_COOKIE = 0;
	/**
	 * The next cookie to hand out; it starts at 1, so INVALID_COOKIE (0) is not issued by
	 * attachListener.
	 */
	private static long mInitCookie = 1;
	private Map<Long, MusicPlayerListener> mListenerMap;
	
	// 播放按钮状态
	private final static int BTN_STATE_START = 1;
	private final static int BTN_STATE_PAUSE = 2;
	
	/**
	 * One fixed id, so every notify call replaces the same notification and clearMusicNotification
	 * removes it.
	 */
	private static final int NOTIIFY_ID_MUSIC_PLAYER = Util
			.generateNofificationId();

	private static final String ACTION_MUSIC_PLAYER_START_PAUSE = "com.ixtavex.hidisk.MUSIC_PLAYER_ACTION";
	private static final String ACTION_MUSIC_PLAYER_NEXT = "com.ixtavex.hidisk.MUSIC_PLAYER_NEXT";
	private Notification mMusicPlayerNotification;

	/**
	 * Only onFileChanged and onPlayStateChanged act; the other callbacks just log or do nothing.
	 */
	private MusicConnectListener mMusicConnectListener = new MusicConnectListener(){

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onFileChanged(final String filePath) throws RemoteException {
			Log.d(TAG, "onFileChanged filePath = " + filePath);
			// Null paths are dropped, so neither the listeners nor the notification text ever
			// receive null.
			if (filePath != null){
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						FireEvent(filePath);
						// This edits mMusicPlayerNotification, which showProgressNotify sets
						// before each play.
						updateNotificationPlayInfo(FileUtil.getFileNameFromPath(filePath));
					}
				});
			}

		}

		@Override
		public void onPlayStateChanged(final int state)throws RemoteException {
			
			mHandler.post(new Runnable()
			{
			
				@Override
				public void run() {
					FirePlayStateChanged(state);
					// State 2 shows the pause image and state 3 shows the play image; any other
					// state reaches only the listeners.
					if (state == 2){
						updateNotificationPlayBtnState(BTN_STATE_PAUSE);
					}else if (state == 3){
						updateNotificationPlayBtnState(BTN_STATE_START);
					}
					
				}
				
			});
			
		}

		@Override
		public boolean onCompletion() throws RemoteException {
			Log.d(TAG, "onCompletion");
			return false;
		}

		@Override
		public boolean onError(int what, int extra) throws RemoteException {
			Log.e(TAG, "onError what = " + what);
			return false;
		}

		@Override
		public void onLoopStop(int arg0, String arg1)throws RemoteException {
			
		}

	};

	/**
	 * The proxy holds the application context, so it is not tied to any activity.
	 */
	public static MusicPlayerProxy getInstance() {
		if (mProxy == null) {
			mProxy = new MusicPlayerProxy();
			mProxy.mContext = BrothersApplication.sApplication;
		}

		return mProxy;
	}

	/**
	 * The mInited guard stops repeat calls from registering the receiver twice or binding again.
	 * Any earlier timer is cancelled before a new one is made.
	 */
	public void init() {
		if (!mInited) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_MUSIC_PLAYER_START_PAUSE);
			filter.addAction(ACTION_MUSIC_PLAYER_NEXT);
			mContext.registerReceiver(mReceiver, filter);
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimeTask();
			mTimer = new Timer();
			// The first tick comes after one second, then one every second.
			mTimer.schedule(mTimerTask, 1000, 1000);
			mInited = true;

			bindMusicService();
		}

	}

	/**
	 * Clearing mInited lets a later init register the receiver again and create a new service
	 * manager.
	 */
	public void uninit() {
		mServericeOK=false;
		if (mMP_ServiceManager != null) {
			mMP_ServiceManager.exit();
			mMP_ServiceManager = null;
		}
		if (mInited) {
			// Unregistering only when init registered the receiver avoids IllegalArgumentException
			// from Context.unregisterReceiver.
			mContext.unregisterReceiver(mReceiver);
		}
		mInited = false;
	}


	public interface MusicPlayerListener {
		public void onPlayFileChanged(String filePath);

		public void onProgressChanged(String filePath, int duration,int position);
		
		public void onPlayStateChanged(int state);
	}

	/**
	 * For example, the first call returns 1 and the next returns 2; the returned cookie is the key
	 * used by removeListener.
	 */
	public long attachListener(MusicPlayerListener listener) {
		if (mListenerMap == null) {
			mListenerMap = new HashMap<Long, MusicPlayerListener>();
		}
		long cookie = mInitCookie;
		mListenerMap.put(cookie, listener);
		mInitCookie++;

		return cookie;
	}
	
	/**
	 * Unknown cookies, including INVALID_COOKIE, are ignored.
	 */
	public void removeListener(long cookie) {
		if (mListenerMap != null && mListenerMap.containsKey(cookie)) {
			mListenerMap.remove(cookie);
		}
	}
	/**
	 * Listeners are called in HashMap order, which is unspecified. A callback must not attach or
	 * remove listeners, because the map is iterated directly.
	 */
	private void FireEvent(String filePath) {
		if (mListenerMap != null) {
			Iterator<Entry<Long, MusicPlayerListener>> iter = mListenerMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, MusicPlayerListener> entry = iter
						.next();
				MusicPlayerListener listener = entry.getValue();
				listener.onPlayFileChanged(filePath);
			}
		}
	}

	private void FireEvent(String filePath, int duration,int position) {
		if (mListenerMap != null) {
			Iterator<Entry<Long, MusicPlayerListener>> iter = mListenerMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, MusicPlayerListener> entry = iter
						.next();
				MusicPlayerListener listener = entry.getValue();
				listener.onProgressChanged(filePath, duration, position);
			}
		}
	}
	
	private void FirePlayStateChanged(int state) {
		if (mListenerMap != null) {
			Iterator<Entry<Long, MusicPlayerListener>> iter = mListenerMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, MusicPlayerListener> entry = iter
						.next();
				MusicPlayerListener listener = entry.getValue();
				listener.onPlayStateChanged(state);
			}
		}
	}

	/**
	 * Runs on the Timer thread: duration and position are read there, and firing is posted to
	 * mHandler.
	 */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			if (mMP_ServiceManager != null) {
				final int duration = mMP_ServiceManager.getDuration();
				final int position = mMP_ServiceManager.getCurPosition();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Read again here, because uninit may set the field to null between the
						// tick and this posted run.
						MP_ServiceManager serviceMgr = mMP_ServiceManager;
						if (serviceMgr != null) {
							FireEvent(serviceMgr.getCurPlayPath(),duration, position);
						}
					}
				});
			}

		}

	}

	public MP_ServiceManager getMPServiceManager() {
		return mMP_ServiceManager;
	}

	public void setPlayList(List<XLFile> list) {
		Log.d(TAG, "setPlayList()");
		List<String> playList = new ArrayList<String>();
		for (XLFile file : list) {
			if(file.mLocation == XLFile.LOCATION_WIFI_UDISK){
				playList.add(BaseValue.Host+file.getDirPath());
				
			}else {
				playList.add("file://"+file.getDirPath());
			}
		
		}
		
		fileList.clear();
		fileList.addAll(playList);

		// An empty list makes get(0) throw IndexOutOfBoundsException, so callers must pass at
		// least one file.
		mPlayListLocation = Util.UNCPath2Location(fileList.get(0));

		// When the service is not yet connected, onServiceConnectCompleted sends the list later.
		if (mServericeOK) {
			mMP_ServiceManager.refreshMusicList(fileList);
		}
	}

	public void setPlayMode(int mode) {
		mCurPlayMode = mode;
		if (mServericeOK) {
			mMP_ServiceManager.setPlayMode(mCurPlayMode);
		}
	}

	public int getPlayMode() {
		return mCurPlayMode;
	}

	/**
	 * Returns null before init creates the manager and after uninit.
	 */
	public String getCurPlayPath() {
		String path = null;
		if (mMP_ServiceManager != null) {
			path = mMP_ServiceManager.getCurPlayPath();
		}

		return path;
	}

	public void playFileList(List<XLFile> list, int index) {
		Log.d(TAG, "playFileList()");
		setPlayList(list);
		playIndex(index);
	}

	/**
	 * While the service is not connected, only the latest index is kept, and any earlier pending
	 * index is overwritten.
	 */
	public void playIndex(int index) {
		Log.d(TAG, "playIndex() " + index);
		
		if (mServericeOK) {
			startPlay(index);
		}else {
			mIndex=index;
		}
	}
	
	/**
	 * An empty list does nothing. The index is not range-checked, so an out-of-range index throws
	 * on the worker thread. The notification and the play call run on a new thread so the caller
	 * does not wait on the service.
	 */
	private void startPlay(final int index){
		if(fileList==null||fileList.size()==0){return;}
		Log.d(TAG, "startPlay() " + index);
		new Thread() {
			public void run() {
				String filePath = fileList.get(index);
				showProgressNotify(filePath);
				mMP_ServiceManager.play(filePath);
			};
		}.start();
	}

	/**
	 * Uses the file's UNC path. When the service is not connected, the path is parked in
	 * mPlayPath, replacing any earlier one, and the statistics event is recorded only on the
	 * connected branch.
	 */
	public void playFile(XLFile xlFile) {
	        String playPath=xlFile.getUNCPath();
	        System.out.println("muu 111:"+playPath);
		if (!mServericeOK){
			mPlayPath=playPath;
		}else{
			playFile(playPath);
			System.out.println("test123: path"+playPath);
			DMStatistics.DMAS_Statistics(BrothersApplication.sApplication,"Browse_Music");
		}
	}

	private void playFile(final String playPath) {
		new Thread() {
			public void run() {
				showProgressNotify(playPath);
				mMP_ServiceManager.play(playPath);
			};
		}.start();
	}

	private void bindMusicService() {
		Log.d(TAG, "bindMusicService()");
		mMP_ServiceManager = new MP_ServiceManager(mContext);
		// On connect, the play mode, callback listener and list are pushed first, and then the
		// pending index and the pending path are each started, in that order, on their own
		// threads.
		mMP_ServiceManager.setOnServiceConnectComplete(new IOnServiceConnectComplete() {

			@Override
			public void onServiceDisconnected() {
				Log.d(TAG, "onServiceDisconnected");
			}

			@Override
			public void onServiceConnectCompleted() {
				Log.d(TAG, "onServiceConnectCompleted");
				mServericeOK = true;
				mMP_ServiceManager.setPlayMode(mCurPlayMode);
				mMP_ServiceManager.setMusicConnectListener(mMusicConnectListener);

				// fileList is assigned once at field init, so this always runs, even with an empty
				// list.
				if (fileList != null){
					mMP_ServiceManager.refreshMusicList(fileList);
				}
				Log.d(TAG, "mIndex="+mIndex+"   mPlayPath"+mPlayPath);
				if (mIndex>=0){
					startPlay(mIndex);
					// Cleared so that a later reconnect does not replay the same request.
					mIndex=-1;
				}
				
				
				if (mPlayPath != null){
					playFile(mPlayPath);
					mPlayPath=null;
				}

			}

		});
		mMP_ServiceManager.connectService();
	}

	/**
	 * The play/pause and next buttons send broadcasts handled by mReceiver. Both PendingIntents
	 * use request code 0 but differ by action, so they stay distinct. btnState picks the button
	 * image.
	 */
	private Notification getNotification(String musicInfo, int btnState, int location) {
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.music_player_notification);
		Intent intentStartPause = new Intent(ACTION_MUSIC_PLAYER_START_PAUSE);
		Intent intentNext = new Intent(ACTION_MUSIC_PLAYER_NEXT);
		PendingIntent startPausePendingIntent = PendingIntent.getBroadcast(mContext,
				0, intentStartPause, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.player_start_pause,
				startPausePendingIntent);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(mContext, 0,
				intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView
				.setOnClickPendingIntent(R.id.player_next, nextPendingIntent);

		if (btnState == BTN_STATE_START) {
			remoteView
					.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
		} else if (btnState == BTN_STATE_PAUSE) {
			remoteView.setImageViewResource(R.id.player_start_pause,
					R.drawable.nofification_pause_normal);
		}

		// TODO 加载正确的海报
		remoteView.setImageViewResource(R.id.music_poster,
				com.dm.dmsdk.R.drawable.ic_launcher);
		remoteView.setTextViewText(R.id.music_progress, musicInfo);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);
		builder.setSmallIcon(
				com.dm.dmsdk.R.drawable.ic_launcher)
				.setContent(remoteView)
				.setAutoCancel(false)
				.setContentIntent(
						createPendingIntent(
								XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY, musicInfo,
								location)).setOngoing(true)
				.setOnlyAlertOnce(true);

		return builder.build();
	}

	/**
	 * The extras tell MainTabsPager which tab, file name and location to show. FLAG_UPDATE_CURRENT
	 * overwrites the extras of an existing matching intent, so the latest song wins.
	 */
	private PendingIntent createPendingIntent(
			XLFileTypeUtil.EFileCategoryType type, String fileName, int location) {
		Intent resultIntent = new Intent(mContext, MainTabsPager.class);
		resultIntent.putExtra(
				"com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE",
				MainTabsPager.type2index(type));
		resultIntent.putExtra(
				"com.ixtavex.hidisk.ui.MainTabsPager.SEL_NAME",
				fileName);
		resultIntent.putExtra(
				"com.ixtavex.hidisk.ui.MainTabsPager.SEL_LOCATION",
				location);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;

	}

	private void showProgressNotify(String filePath) {
		Log.d(TAG, "showProgressNotify()");
		Uri uri = Uri.parse(filePath);
		String name = uri.getLastPathSegment(); // 音乐文件名称
		int location = Util.UNCPath2Location(filePath);
		mMusicPlayerNotification = getNotification(name, BTN_STATE_PAUSE, location);

		mMusicPlayerNotification.flags |= Notification.FLAG_INSISTENT;
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);

	}

	/**
	 * Requires showProgressNotify to have run first; otherwise mMusicPlayerNotification is null.
	 * It edits the stored view and reposts under the same id.
	 */
	private void updateNotificationPlayBtnState(int btnState) {
		RemoteViews remoteView = mMusicPlayerNotification.contentView;

		if (btnState == BTN_STATE_START) {
			remoteView
					.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
		} else if (btnState == BTN_STATE_PAUSE) {
			remoteView.setImageViewResource(R.id.player_start_pause,
					R.drawable.nofification_pause_normal);
		}
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
	}

	private void updateNotificationPlayInfo(String musicInfo) {
		mMusicPlayerNotification.contentView.setTextViewText(
				R.id.music_progress, musicInfo);
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
	}

	/**
	 * Only the shown notification is removed; the stored object remains, so a later state or file
	 * callback posts it again.
	 */
	public void clearMusicNotification() {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIIFY_ID_MUSIC_PLAYER);
	}

	public int getPlayListLocation() {
		return mPlayListLocation;
	}

	/**
	 * The play/pause branch toggles on the service's current playing state and sets the button
	 * image at once, without waiting for onPlayStateChanged.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();

			if (strAction.equals(ACTION_MUSIC_PLAYER_START_PAUSE)) {
				MP_ServiceManager serviceMgr = MusicPlayerProxy.getInstance()
						.getMPServiceManager();
				boolean bIsPlaying = serviceMgr.getIsPlaying();
				if (bIsPlaying) {
					serviceMgr.pause();
					updateNotificationPlayBtnState(BTN_STATE_START);
				} else {
					serviceMgr.rePlay();
					updateNotificationPlayBtnState(BTN_STATE_PAUSE);
				}

			}else if (strAction.equals(ACTION_MUSIC_PLAYER_NEXT)){
				MP_ServiceManager serviceMgr = MusicPlayerProxy.getInstance()
						.getMPServiceManager();
				// The notification text follows through onFileChanged when the next file starts.
				serviceMgr.playNext();
				
			}

			
		}
	};
}
