package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.MusicPlayerProxy;

/**
 * 标题栏上的音乐按钮. On the music page it shows the play mode, and a tap moves to the next
 * mode (order, list loop, single loop, random). On the other pages it shows only while a song
 * is loaded; the owner's click listener then leads to the music page.
 */
public class PlayerModeBtn extends TextView {

	private static final int[] MODES = { MP_ServiceManager.MODE_ORDER, MP_ServiceManager.MODE_LIST_LOOP,
			MP_ServiceManager.MODE_SINGLE_LOOP, MP_ServiceManager.MODE_RANDOM };
	private static final int[] MODE_TEXTS = { R.string.DM_Music_Mode_Order, R.string.DM_Music_Mode_List_Loop,
			R.string.DM_Music_Mode_Single_Loop, R.string.DM_Music_Mode_Random };

	private boolean mInMusicPage = false;
	private long mCookie = MusicPlayerProxy.INVALID_COOKIE;

	private MusicPlayerProxy.MusicPlayerListener mListener = new MusicPlayerProxy.MusicPlayerListener() {
		@Override
		public void onPlayFileChanged(String filePath) {
			updateState();
		}

		@Override
		public void onProgressChanged(String filePath, int duration, int position) {
		}

		@Override
		public void onPlayStateChanged(int state) {
			updateState();
		}
	};

	public PlayerModeBtn(Context context) {
		super(context);
	}

	public PlayerModeBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerModeBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInMusicPage(boolean inMusicPage) {
		mInMusicPage = inMusicPage;
		updateState();
	}

	/**
	 * The music page always shows the mode; elsewhere the button is shown only while the player
	 * has a current song, since a tap there opens that song's place.
	 */
	public void updateState() {
		MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
		if (mInMusicPage) {
			setText(MODE_TEXTS[indexOfMode(proxy.getPlayMode())]);
			setVisibility(VISIBLE);
		} else if (proxy.getCurPlayPath() != null) {
			setText(R.string.DM_Music_Playing);
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public boolean performClick() {
		if (mInMusicPage) {
			MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
			int next = (indexOfMode(proxy.getPlayMode()) + 1) % MODES.length;
			proxy.setPlayMode(MODES[next]);
			updateState();
		}
		return super.performClick();
	}

	private static int indexOfMode(int mode) {
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i] == mode)
				return i;
		}
		return 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCookie = MusicPlayerProxy.getInstance().attachListener(mListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		MusicPlayerProxy.getInstance().removeListener(mCookie);
		mCookie = MusicPlayerProxy.INVALID_COOKIE;
		super.onDetachedFromWindow();
	}
}
