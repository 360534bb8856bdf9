/*
 * Launches VideoPlayerActivity through its start helper, takes the intent that helper started from
 * Robolectric's record, builds the activity from that intent and checks that its VideoView
 * received the same path and was started.
 */
package com.zenribex.vlcplayer;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void playsTheGivenVideoPath() {
		Uri video = Uri.parse("/sdcard/Video/clip.mp4");
		VideoPlayerActivity.start(Host.app(), video, false);
		// The test uses the intent exactly as start built it, not one assembled by hand.
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();

		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video_view));
		assertEquals(video.toString(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}
}
