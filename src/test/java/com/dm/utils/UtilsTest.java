/*
 * Checks two helpers: the press-back-twice-to-exit handler on a Robolectric activity, and
 * UrlUtil's thunder-link and URL-encoding round trips.
 */
package com.dm.utils;

import android.app.Activity;

import com.dm.utils.android.ExitDoubleClick;
import com.dm.utils.common.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/** Back pressed twice in time leaves the screen; the first press only tells how. */
	@Test
	public void secondPressInTimeExits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExitDoubleClick exit = ExitDoubleClick.getInstance(activity);
		// The first press only shows the toast, and the activity keeps running.
		exit.doDoubleClick(2000, null);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The second press follows at once, with no time let pass in between, and it finishes the
		// activity.
		ExitDoubleClick.getInstance(activity).doDoubleClick(2000, null);
		assertTrue(activity.isFinishing());
		// After the exit, getInstance hands out a handler other than the first one.
		assertNotSame(exit, ExitDoubleClick.getInstance(activity));
	}

	/** Thunder links wrap the URL as Base64 of "AA<url>ZZ"; paths become encoded file URLs. */
	@Test
	public void thunderLinksAndEncodedUrls() {
		String thunder = UrlUtil.formatUrlToThunder("http://h/a.txt");
		assertEquals("thunder://QUFodHRwOi8vaC9hLnR4dFpa", thunder);
		assertEquals("http://h/a.txt", UrlUtil.getNormalUrlFromThunder(thunder));
		assertEquals("file:///sdcard/a%20b.mp3", UrlUtil.encodeUrl("/sdcard/a b.mp3"));
		assertEquals("/sdcard/a b.mp3", UrlUtil.decode("/sdcard/a%20b.mp3"));
	}
}
