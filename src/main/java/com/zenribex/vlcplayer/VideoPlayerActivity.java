package com.zenribex.vlcplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dm.hidisk.R;

/**
 * Plays a video file or stream full screen. Stands in for the libVLC player, which can't be had:
 * Android's own VideoView plays the path or URL given as the intent's data.
 */
public class VideoPlayerActivity extends Activity {
	private static final String EXTRA_FROM_START = "fromStart";
	/** Where each video was left, by its uri, so that it can go on from there */
	private static final String PREFS_POSITIONS = "video_player_positions";

	private VideoView mVideoView;
	private Uri mUri;
	private boolean mCompleted;

	/**
	 * @param fromStart false: go on from where this video was left the last time
	 */
	public static void start(Context context, Uri uri, boolean fromStart) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.setData(uri);
		intent.putExtra(EXTRA_FROM_START, fromStart);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		mUri = getIntent().getData();
		mVideoView = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCompleted = true;
				positions().edit().remove(mUri.toString()).apply();
				finish();
			}
		});
		mVideoView.setVideoURI(mUri);
		if (!getIntent().getBooleanExtra(EXTRA_FROM_START, true)) {
			mVideoView.seekTo(positions().getInt(mUri.toString(), 0));
		}
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mCompleted) {
			positions().edit().putInt(mUri.toString(), mVideoView.getCurrentPosition()).apply();
		}
		mVideoView.pause();
	}

	private SharedPreferences positions() {
		return getSharedPreferences(PREFS_POSITIONS, MODE_PRIVATE);
	}
}
