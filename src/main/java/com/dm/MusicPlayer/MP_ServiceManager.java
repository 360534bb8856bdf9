package com.dm.MusicPlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;

/**
 * The caller's handle on the player service (MP_Service). connectService binds it; once
 * IOnServiceConnectComplete.onServiceConnectCompleted has come, the calls reach the player.
 * Before that, and after exit, they do nothing and the getters answer "nothing plays".
 */
public class MP_ServiceManager {

	/** Play modes: the list once in order, the list round and round, one track over, at random. */
	public static final int MODE_ORDER = 0;
	public static final int MODE_LIST_LOOP = 1;
	public static final int MODE_SINGLE_LOOP = 2;
	public static final int MODE_RANDOM = 3;

	private Context mContext;
	/** Read from other threads too (a progress timer). */
	private volatile MP_Service mService;
	private IOnServiceConnectComplete mOnServiceConnectComplete;
	private boolean mBound;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((MP_Service.LocalBinder) binder).getService();
			if (mOnServiceConnectComplete != null) {
				mOnServiceConnectComplete.onServiceConnectCompleted();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			if (mOnServiceConnectComplete != null) {
				mOnServiceConnectComplete.onServiceDisconnected();
			}
		}
	};

	public MP_ServiceManager(Context context) {
		mContext = context;
	}

	public void setOnServiceConnectComplete(IOnServiceConnectComplete listener) {
		mOnServiceConnectComplete = listener;
	}

	public void connectService() {
		mBound = mContext.bindService(new Intent(mContext, MP_Service.class), mConnection,
				Context.BIND_AUTO_CREATE) || mBound;
	}

	/** Lets go of the service; with no one bound, it ends and its player with it. */
	public void exit() {
		if (mService != null) {
			mService.stop();
			mService = null;
		}
		if (mBound) {
			mBound = false;
			mContext.unbindService(mConnection);
		}
	}

	public void setMusicConnectListener(MusicConnectListener listener) {
		if (mService != null) {
			mService.setListener(listener);
		}
	}

	public void setPlayMode(int mode) {
		if (mService != null) {
			mService.setPlayMode(mode);
		}
	}

	/** The list playNext and the play modes go through. */
	public void refreshMusicList(List<String> list) {
		if (mService != null) {
			mService.setList(list);
		}
	}

	/** path: "file://..." or a URL. */
	public void play(String path) {
		if (mService != null) {
			mService.play(path);
		}
	}

	public void pause() {
		if (mService != null) {
			mService.pause();
		}
	}

	public void rePlay() {
		if (mService != null) {
			mService.rePlay();
		}
	}

	/** False when nothing was stopped. */
	public boolean stop() {
		return mService != null && mService.stop();
	}

	/** False when there is no next track. */
	public boolean playNext() {
		return mService != null && mService.playNext();
	}

	/** percent: 0 to 100 of the track. */
	public void seekTo(int percent) {
		if (mService != null) {
			mService.seekTo(percent);
		}
	}

	/** True also while a track is being prepared to play. */
	public boolean getIsPlaying() {
		MP_Service service = mService;
		return service != null && service.isPlaying();
	}

	public String getCurPlayPath() {
		MP_Service service = mService;
		return service != null ? service.getCurPlayPath() : null;
	}

	/** Milliseconds; 0 until the track is prepared. */
	public int getDuration() {
		MP_Service service = mService;
		return service != null ? service.getDuration() : 0;
	}

	public int getCurPosition() {
		MP_Service service = mService;
		return service != null ? service.getCurPosition() : 0;
	}
}
