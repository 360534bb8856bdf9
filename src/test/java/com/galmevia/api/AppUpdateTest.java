/*
 * Runs GalmeVia's update check in DM mode against the device's update server and checks the status
 * it reports and the APK download that follows accepting an offer. setUp gets the device, mounts
 * storage, grants write permission and builds a bare Activity for the checks to run on. check sets
 * up the singleton, registers a listener that stores the status and response in fields, calls
 * update and waits up to ten seconds for a status. status is reset to -1 before each call, so a
 * result left by an earlier check is not taken as the new one.
 */
package com.galmevia.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dm.hidisk.Host;
import com.dm.standin.StandInDevice;
import com.umeng.update.UpdateResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own update check (DM mode) as the main screen and the settings screen run it, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/** The app's customCode on the update server; the manifest's versionName is 1.0. */
	private static final String APP = "APP02(A.01)";

	private StandInDevice device;
	private Activity activity;
	/**
	 * Written by the update listener; -1 means no answer yet, which is why check waits for a value
	 * of at least 0.
	 */
	private int status;
	private UpdateResponse info;

	@Before
	public void setUp() throws Exception {
		device = Host.device();
		Host.mountStorage();
		Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What doUpdateChk does: DM mode, Wi-Fi only, no auto popup, the status to a listener. */
	private int check() throws InterruptedException {
		GalmeVia galmeVia = GalmeVia.getInstance();
		galmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
		galmeVia.setUpdateOnlyWifi(true);
		status = -1;
		galmeVia.setUpdateListener((updateStatus, updateInfo) -> {
			status = updateStatus;
			info = updateInfo;
		});
		galmeVia.setUpdateAutoPopup(false);
		galmeVia.update(activity);
		assertTrue(Host.waitFor(() -> status >= 0, 10000));
		return status;
	}

	@Test
	public void aNewerVersionIsOfferedAndItsApkDownloadedForInstall() throws Exception {
		// 5000 bytes of a repeating pattern rather than zeros, so the byte-for-byte comparison of
		// the saved file would catch a shifted or truncated copy.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		device.update.publish(APP, "1.1", "Faster backups", "hidisk-1.1.apk", apk);
		Host.wifiConnected();
		// Status 0 comes with a newer version on the server and Wi-Fi connected; info then carries
		// the version and notes that the dialog shows.
		assertEquals(0, check());

		GalmeVia.getInstance().showUpdateDialog(activity, info);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("Faster backups", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download; it is seen to finish when an install intent is
		// started from the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		// The APK is saved in a folder named damai under the file name it was published with.
		assertEquals("damai/hidisk-1.1.apk", saved.getParentFile().getName() + "/" + saved.getName());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void noNewerVersionNoWifiAndAServerDownEachGiveTheirStatus() throws Exception {
		// The published version equals the manifest's 1.0, so there is nothing newer to offer.
		device.update.publish(APP, "1.0", "", "hidisk-1.0.apk", new byte[1]);
		// Without Wi-Fi and with only Wi-Fi allowed, the check answers 2 before the version is
		// looked at; once Wi-Fi is up, the same server gives 1.
		assertEquals(2, check());
		Host.wifiConnected();
		assertEquals(1, check());
		device.update.down = true;
		// down is reset in finally, so a failed assertion does not leave the server down for the
		// rest of the run.
		try {
			assertEquals(3, check());
		} finally {
			device.update.down = false;
		}
	}
}
