/*
 * Checks that headset key broadcasts reach the listener registered on the HeadSetUtil singleton,
 * in the order they arrive. The test sets the listener, renews the media-button receivers through
 * Host, then sends key-up broadcasts to the app's own package. It expects two hook presses to be
 * reported once as "double" and the media-next key to be reported as "down".
 */
package com.ixtavex.hidisk.headphone.wire;

import android.content.Intent;
import android.view.KeyEvent;

import com.dm.hidisk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
	/**
	 * Each callback appends its name here. The final assertion compares the whole list, so any
	 * extra or missing callback fails the test.
	 */
	private final List<String> heard = new ArrayList<>();

	/** Headset keys reach the listener: two hook presses are one double click, "next" is volume down. */
	@Test
	public void hookPressesAreCountedAndNextIsVolumeDown() throws Exception {
		HeadSetUtil.getInstance().setOnHeadSetListener(new HeadSetUtil.OnHeadSetListener() {
			public void onHookClick() { heard.add("click"); }
			public void onHookDoubleClick() { heard.add("double"); }
			public void onHookThreeClick() { heard.add("three"); }
			public void onVolKeyUpClick() { heard.add("up"); }
			public void onVolKeyDownClick() { heard.add("down"); }
		});
		Host.renewReceivers(Intent.ACTION_MEDIA_BUTTON);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		// Waits up to 3000 ms because the two hook presses are reported some time after they are
		// sent. The next key is sent only after that result arrives, so "double" comes before
		// "down" in the list.
		assertTrue(Host.waitFor(() -> !heard.isEmpty(), 3000));
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(Arrays.asList("double", "down"), heard);
	}

	private static void press(int key) {
		// Only an ACTION_UP key event is sent, with no matching ACTION_DOWN. The broadcast is
		// limited to the app's own package.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(Host.app().getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key));
		Host.app().sendOrderedBroadcast(intent, null);
		// Runs pending work so the receiver has handled this press before the next one is sent.
		Host.idle();
	}
}
