/*
 * Checks behaviour that depends on resources the build generates. IntentShare opens a chooser
 * titled from a string resource for an image, but starts nothing for text.
 * HorizontalProgressDialog shows its progress as a whole percentage of its max in its own layout.
 */
package com.dm.hidisk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dm.share.IntentShare;
import com.ixtavex.hidisk.ui.HorizontalProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The build's own jobs: resources from aapt reach the code that the build holds. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void sharingAPictureOpensTheChooserAndTextIsNotShared() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IntentShare.shareFile("/sdcard/a.txt", IntentShare.TEXT, activity);
		// A text file starts no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());

		IntentShare.shareFile("/sdcard/a.jpg", IntentShare.IMAGE, activity);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(com.dm.dmshare.R.string.DM_Share_Share_To), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("file:///sdcard/a.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void progressDialogShowsWholePercentOfItsMax() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalProgressDialog dialog = new HorizontalProgressDialog(activity, 0, 200);
		dialog.show();
		dialog.setProgress(37);
		// 37 of 200 is 18.5 percent, shown as 18%, so the fraction is dropped rather than rounded.
		assertEquals("18%", ((TextView) dialog.findViewById(R.id.tv_dialog_show_num)).getText().toString());
	}
}
