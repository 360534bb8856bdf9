package com.dm.MusicPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The player behind MP_ServiceManager: one MediaPlayer, a play list of paths ("file://..." or
 * "http://..."), a play mode, and the listener it reports to. It is bound in the caller's own
 * process, so the binder hands the service itself over.
 */
public class MP_Service extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = MP_Service.class.getSimpleName();

	private MediaPlayer mPlayer;
	private MusicConnectListener mListener;
	private List<String> mList = new ArrayList<String>();
	private int mIndex = -1;
	private String mCurPath;
	private int mMode = MP_ServiceManager.MODE_LIST_LOOP;
	private boolean mPreparing;
	private boolean mPrepared;
	/** What the user asked for: true from play/rePlay until pause, stop, the end or an error. */
	private boolean mPlayWhenReady;
	/** Tracks that failed since the last one that played; they are not tried again in a row. */
	private Set<String> mFailed = new HashSet<String>();
	private Random mRandom = new Random();

	public class LocalBinder extends Binder {
		public MP_Service getService() {
			return MP_Service.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	synchronized void setListener(MusicConnectListener listener) {
		mListener = listener;
	}

	synchronized void setPlayMode(int mode) {
		mMode = mode;
	}

	synchronized void setList(List<String> list) {
		mList = new ArrayList<String>(list);
		mIndex = mList.indexOf(mCurPath);
	}

	/** Starts the path from its beginning once the player has prepared it. */
	synchronized void play(String path) {
		mCurPath = path;
		mIndex = mList.indexOf(path);
		mPrepared = false;
		mPlayWhenReady = true;
		mPlayer.reset();
		fireFileChanged(path);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
			mPreparing = true;
		} catch (IOException e) {
			Log.e(TAG, "play " + path, e);
			failed(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		} catch (RuntimeException e) {
			Log.e(TAG, "play " + path, e);
			failed(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	synchronized void pause() {
		if (mPlayWhenReady) {
			mPlayWhenReady = false;
			if (mPrepared) {
				mPlayer.pause();
			}
			fireStateChanged(3);
		}
	}

	/** Goes on after pause; after stop, the end or an error the current path starts again. */
	synchronized void rePlay() {
		if (mPlayWhenReady || mCurPath == null) {
			return;
		}
		if (mPrepared || mPreparing) {
			mPlayWhenReady = true;
			if (mPrepared) {
				mPlayer.start();
				fireStateChanged(2);
			}
		} else {
			play(mCurPath);
		}
	}

	/** False when nothing was loaded. */
	synchronized boolean stop() {
		if (!mPrepared && !mPreparing) {
			return false;
		}
		mPlayer.reset();
		mPrepared = false;
		mPreparing = false;
		mPlayWhenReady = false;
		fireStateChanged(3);
		return true;
	}

	/** The user's "next": false when the mode has no next track. */
	synchronized boolean playNext() {
		int index = nextIndex(true);
		if (index < 0) {
			return false;
		}
		play(mList.get(index));
		return true;
	}

	/** percent: 0 to 100 of the track. */
	synchronized void seekTo(int percent) {
		if (mPrepared) {
			mPlayer.seekTo((int) ((long) mPlayer.getDuration() * percent / 100));
		}
	}

	synchronized boolean isPlaying() {
		return mPlayWhenReady;
	}

	synchronized String getCurPlayPath() {
		return mCurPath;
	}

	synchronized int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	synchronized int getCurPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Single loop repeats the track at its end, but the user's "next" moves on in the list.
	 * Order stops after the last track; random picks another track of the list.
	 */
	private int nextIndex(boolean byUser) {
		int size = mList.size();
		if (size == 0) {
			return -1;
		}
		switch (mMode) {
		case MP_ServiceManager.MODE_SINGLE_LOOP:
			if (!byUser && mIndex >= 0) {
				return mIndex;
			}
			return (mIndex + 1) % size;
		case MP_ServiceManager.MODE_LIST_LOOP:
			return (mIndex + 1) % size;
		case MP_ServiceManager.MODE_RANDOM:
			if (size == 1) {
				return 0;
			}
			int index;
			do {
				index = mRandom.nextInt(size);
			} while (index == mIndex);
			return index;
		default:
			return mIndex + 1 < size ? mIndex + 1 : -1;
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		mPreparing = false;
		mPrepared = true;
		mFailed.clear();
		if (mPlayWhenReady) {
			mPlayer.start();
			fireStateChanged(2);
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		mPlayWhenReady = false;
		boolean handled = false;
		try {
			handled = mListener != null && mListener.onCompletion();
		} catch (RemoteException e) {
			Log.e(TAG, "onCompletion", e);
		}
		if (handled) {
			return;
		}
		int index = nextIndex(false);
		if (index >= 0 && !mFailed.contains(mList.get(index))) {
			play(mList.get(index));
			return;
		}
		fireStateChanged(3);
		try {
			if (mListener != null) {
				mListener.onLoopStop(mIndex, mCurPath);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onLoopStop", e);
		}
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError " + what + " " + extra + " " + mCurPath);
		return failed(what, extra);
	}

	/** The player is left reset; unless the listener takes it, the track counts as ended. */
	private boolean failed(int what, int extra) {
		mPlayer.reset();
		mPreparing = false;
		mPrepared = false;
		mFailed.add(mCurPath);
		boolean handled = false;
		try {
			handled = mListener != null && mListener.onError(what, extra);
		} catch (RemoteException e) {
			Log.e(TAG, "onError", e);
		}
		if (handled) {
			mPlayWhenReady = false;
			fireStateChanged(3);
		} else {
			onCompletion(mPlayer);
		}
		return true;
	}

	private void fireFileChanged(String path) {
		try {
			if (mListener != null) {
				mListener.onFileChanged(path);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onFileChanged", e);
		}
	}

	private void fireStateChanged(int state) {
		try {
			if (mListener != null) {
				mListener.onPlayStateChanged(state);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "onPlayStateChanged", e);
		}
	}
}
