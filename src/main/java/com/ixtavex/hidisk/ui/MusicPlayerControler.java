/*
 * Builds a compound view that shows the title, elapsed and total time, a seek bar and a play/pause
 * toggle for playback held by MusicPlayerProxy's MP_ServiceManager. The constructor inflates the
 * layout, syncs once with the service's current state through updateView, and attaches a listener.
 * From then on, player callbacks drive the progress, title and button. User seeks and taps go
 * directly to the service manager. clearView disables the controls until the next play-state
 * callback turns them back on.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.hidisk.R;
import com.dm.utils.common.FileUtil;
import com.ixtavex.hidisk.MusicPlayerProxy;

public class MusicPlayerControler extends LinearLayout {
	private static final String TAG = MusicPlayerControler.class.getSimpleName();
	private Context mContext= null ; 
	private View ctrlArea = null ; 
	
	private TextView mTitleText = null ; 
	private TextView mTimeText = null ; 
	private SeekBar mSeekBar = null ; 
	private ImageView mCtrlBtn = null ;
	private TextView  mCtrlText = null ;
	
	/**
	 * 0 means no listener is attached; the guards in attachPlayerListener and removePlayerListener
	 * rely on this, so repeated calls do nothing.
	 */
	private long mCookie = 0 ; 
	private MusicPlayerProxy.MusicPlayerListener mMusicPlayerListener = new MusicPlayerProxy.MusicPlayerListener() {
		
		@Override
		public void onProgressChanged(String filepath, int duration, int time) {
			Log.d(TAG,"onProgressChanged() "+filepath+" "+duration+" "+time);
			if(duration>0) {
				// Percent of the track played: time 45000 of duration 180000 gives 25. A duration
				// of 0 or less skips the update, which avoids dividing by zero.
				mSeekBar.setProgress(time*100/duration);
				mTimeText.setText(formatTime(time)+"/"+formatTime(duration));	
			}
		}
		
		@Override
		public void onPlayFileChanged(String filepath) {
			Log.d(TAG,"onPlayFileChanged() "+filepath);
			mSeekBar.setProgress(0);
			mTitleText.setText(FileUtil.getFileNameFromPath(filepath));
		}
		
		@Override
		public void onPlayStateChanged(int state) {
			Log.d(TAG,"onPlayFileChanged() "+state);
			setCtrlBtnState(state);
			// Any state change re-enables the controls that clearView disabled.
			mSeekBar.setEnabled(true);
			ctrlArea.setEnabled(true);
		}
	};
		
	
	public MusicPlayerControler(Context context) {
		super(context);
		mContext = context ;
		init() ; 
	}

	/**
	 * def becomes the title text, and the controls stay disabled until onPlayStateChanged fires.
	 */
	public void clearView(String def) {
		mTimeText.setText("");
		mSeekBar.setProgress(0);
		mTitleText.setText(def);
		mSeekBar.setEnabled(false);
		ctrlArea.setEnabled(false);
	}
	
	/**
	 * Turns milliseconds into mm:ss: 125000 gives 125 s, shown as "02:05". Minutes are not folded
	 * into hours, so 3725000 gives "62:05".
	 */
	private static String formatTime(int time) {
		int mime = time/1000 ; 
		int min = mime/60 ;
		int sec = mime%60 ; 
		return String.format("%02d:%02d", min,sec); 
	}
	
	// state 2: playing, state 3: paused
	private void updateView() {
		// Does nothing when there is no service manager yet, leaving the layout's default texts in
		// place.
		MP_ServiceManager mpsvrmgr = MusicPlayerProxy.getInstance().getMPServiceManager();		
		if(mpsvrmgr != null) {						
			boolean bIsPlaying = mpsvrmgr.getIsPlaying() ;
			if(bIsPlaying) {	
				setCtrlBtnState(2);
			} else {
				setCtrlBtnState(3);
			}	
			
			String curPlayPath = mpsvrmgr.getCurPlayPath() ;
			if(curPlayPath != null) {
				Uri.parse(curPlayPath) ; 
				String str = getNameFromPath(curPlayPath) ;
				
			
				Log.d("ra_luan", "str"+str);
				
				
				
				mTitleText.setText(str);
			}
		}
		
	}
	
	/**
	 * Returns the last "/" segment: "/music/a.mp3" gives "a.mp3". A null path gives "".
	 */
	private String getNameFromPath(String path) {
		String res = "";
		if(path != null) {
			String [] strArray = path.split("/") ;
			if( (strArray != null) && (strArray.length!=0)) {
				res = strArray[strArray.length - 1 ];
			}
		}
		return res ; 
	}
	
	/**
	 * Any state other than 2 or 3 leaves the button unchanged.
	 */
	private void setCtrlBtnState(int state) {
		if(state == 3) {	
			mCtrlBtn.setBackgroundResource(R.drawable.music_play_normal);
			mCtrlText.setText(R.string.DM_Music_Play);
		} else if(state == 2) {
			mCtrlBtn.setBackgroundResource(R.drawable.music_pause_normal);
			mCtrlText.setText(R.string.DM_Music_Pause);
		} ; 
	}
	
	private void init() {
		Log.d(TAG,"init()");
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(R.layout.music_player_control, null);	
		// -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
		LinearLayout.LayoutParams vlp = new LayoutParams(-1, -1) ;
		root.setLayoutParams(vlp);
		addView(root);
		
		mTitleText = (TextView) root.findViewById(
                R.id.fileexplorer_list_item_name);	
		mTimeText = (TextView) root.findViewById(
                R.id.list_item_time);
		
		mSeekBar =  (SeekBar) root.findViewById(
                R.id.list_item_progress); 
		mCtrlBtn = (ImageView) root.findViewById(
                R.id.list_item_ctrl_btn); 
		
		mCtrlText= (TextView) root.findViewById(
                R.id.list_item_ctrl_text); 
		
		ctrlArea = root.findViewById(
                R.id.list_item_ctrl_area);
		
		updateView() ; 
		
		attachPlayerListener();
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Set only while the user is dragging, so progress set by the player listener, which
			// is not from the user, never triggers a seek.
			boolean mSeekToFlag = false ; 
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeekToFlag = false ; 
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekToFlag = true ; 
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser && mSeekToFlag) {
					if(seekBar.getMax() != 0 ) {
						// Scales progress to a percentage of the bar's maximum before passing it
						// to seekTo; with a maximum of 100, progress 30 stays 30.
						int rate = (progress*100)/seekBar.getMax();
						MP_ServiceManager mpsvrmgr = MusicPlayerProxy.getInstance().getMPServiceManager();
						if(mpsvrmgr != null) mpsvrmgr.seekTo(rate);
					}
				}
			}
		});
		
		ctrlArea.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles based on the service's real playing state and updates the button at
				// once, without waiting for a state callback.
				MP_ServiceManager mpsvrmgr = MusicPlayerProxy.getInstance().getMPServiceManager();
				if(mpsvrmgr == null) return;
				boolean bIsPlaying = mpsvrmgr.getIsPlaying() ;
				if(bIsPlaying) {
					mpsvrmgr.pause();	
					setCtrlBtnState(3);
				} else {
					mpsvrmgr.rePlay();
					setCtrlBtnState(2);
				}				
			}
		});
	}

	public void attachPlayerListener() {
		if(mCookie == 0) {
			 mCookie = MusicPlayerProxy.getInstance().attachListener(mMusicPlayerListener) ;
		}
	}

	public void removePlayerListener() {
		if(mCookie != 0) {
			 MusicPlayerProxy.getInstance().removeListener(mCookie) ;
			 mCookie = 0 ; 
		}
	}
}
