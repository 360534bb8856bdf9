package com.ixtavex.hidisk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.dm.standin.FirmwareHandler;
import com.dm.standin.StandInDevice;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiSSIDSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.util.AndroidTools;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ixtavex.hidisk.ui.HomeTest.home;
import static com.ixtavex.hidisk.ui.HomeTest.opened;
import static com.ixtavex.hidisk.ui.HomeTest.tap;
import static com.ixtavex.hidisk.ui.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screen, opened from the home screen's title bar, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Only these groups are restored after a test; a test that writes another group must add it
	 * here or its values carry over.
	 */
	private static final List<String> TOUCHED = List.of("GetOTAInfo", "Version", "PrivateDisk");
	/**
	 * JUnit makes a new instance for each test, so each test fills this map with its own snapshot.
	 */
	private final Map<String, Map<String, String>> saved = new HashMap<>();
	private StandInDevice device;

	@Before
	public void setUp() throws Exception {
		new HomeTest().setUp();
		device = Host.device();
		for (String name : TOUCHED) {
			// The copy keeps later puts from changing the snapshot, and computeIfAbsent makes sure
			// tearDown's get never finds a missing group.
			saved.put(name, new HashMap<>(device.settings.computeIfAbsent(name, k -> new HashMap<>())));
		}
	}

	@After
	public void tearDown() throws Exception {
		new HomeTest().tearDown();
		for (String name : TOUCHED) {
			// Clearing before putAll also drops keys the test added, not just the ones it changed.
			device.settings.get(name).clear();
			device.settings.get(name).putAll(saved.get(name));
		}
	}

	private static SettingActivity settings() throws Exception {
		MainActivityFragment home = home();
		// home() has already waited for the disk, so the settings screen opens on a connected
		// device.
		tap(home.findViewById(R.id.titlebar_left));
		return Robolectric.buildActivity(SettingActivity.class, opened(home)).setup().get();
	}

	private static boolean toast(int text) {
		// False when no toast has been shown, since the latest toast text is then absent.
		return Host.app().getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The dialog now shown, its button tapped. */
	private static void press(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog has already closed; tap then also requires the button to be
		// shown and enabled.
		assertTrue(dialog.isShowing());
		tap(dialog.findViewById(button));
	}

	@Test
	public void settingsRowsOpenTheirScreensClearTheCacheAndKeepTheScreenOn() throws Exception {
		SettingActivity settings = settings();
		assertTrue(Host.waitFor(() -> text(settings, R.id.tv_connect_net_ssid).equals("HomeNet"), 10000));
		// The firmware row shows the device's Version fw2 value as it stands.
		assertEquals(device.settings.get("Version").get("fw2"), text(settings, R.id.iv_setting_fw_new_version_notify));

		tap(settings.findViewById(R.id.rlyt_wifi_status_layout));
		assertEquals(WiFiConnectActivity.class.getName(), opened(settings).getComponent().getClassName());
		tap(settings.findViewById(R.id.udiskwifi_chooser_layout));
		assertEquals(UDiskWiFiSSIDSettingsActivity.class.getName(), opened(settings).getComponent().getClassName());
		tap(settings.findViewById(R.id.connect_net_layout));
		assertEquals(UDiskWiFiInternetSettingsActivity.class.getName(), opened(settings).getComponent().getClassName());
		tap(settings.findViewById(R.id.sett_wwwwifi_layout));
		Intent page = opened(settings);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The web-settings row opens the device's advanced page at its own address instead of an
		// activity.
		assertEquals(Uri.parse("http://" + device.address + "/a_advanced2.shtml?deviceType=app"), page.getData());
		tap(settings.findViewById(R.id.bt_sett_feedback_layout));
		assertEquals(FeedBackFragmentActivity.class.getName(), opened(settings).getComponent().getClassName());

		File cached = new File(UDiskConfig.getInstance().getCachePath(), "old.jpg");
		cached.getParentFile().mkdirs();
		// A 1000-byte file in the cache folder, which clearing must delete.
		Files.write(cached.toPath(), new byte[1000]);
		tap(settings.findViewById(R.id.sett_cacheclear_layout));
		assertTrue(Host.waitFor(() -> toast(R.string.DM_Remind_Clear_Success), 10000));
		assertFalse(cached.exists());

		// The screen is kept on when settings open; tapping the toggle inside cbv_sleep must clear
		// both the stored setting and the window flag.
		assertNotEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tap(settings.findViewById(R.id.cbv_sleep).findViewById(R.id.ib_toogle)); // the screen may sleep
		assertFalse(AndroidTools.getScreenOn(settings));
		assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tap(settings.findViewById(R.id.tv_titlebar_left));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void appUpdateCheckAndFirmwareUpgradeGoThroughTheInternetCheck() throws Exception {
		Map<String, String> ota = device.settings.get("GetOTAInfo");
		ota.put("time", "1"); // the device boots a new firmware in 1 s
		// The new version is the current versionCode with ".1" appended, for example "3.2" becomes
		// "3.2.1".
		String next = ota.get("versionCode") + ".1";
		// Publishes a 40000-byte image for the device's own customCode, so only the firmware check
		// sees something newer.
		device.ota.publish(ota.get("customCode"), next, "Faster Wi-Fi", "fw.bin", FirmwareHandler.image(ota.get("customCode"), next, 40000));
		SettingActivity settings = settings();

		tap(settings.findViewById(R.id.bt_sett_about_check_update_layout)); // the update server has nothing newer
		assertTrue(Host.waitFor(() -> toast(R.string.DM_Disk_Update_No_New_Ver), 10000));

		tap(settings.findViewById(R.id.sett_fw_update));
		// The firmware check ends in a UDiskTextViewDialog whose content names the new version,
		// and the notice is stored in NotifyDB under the device's mac and version flag.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixtavex.hidisk.ui.dialog.UDiskTextViewDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(dialogText(R.id.dialog_content).contains(next));
		assertNotNull(NotifyDB.getInstance().getDiskNotify(StaticVariate.mac, StaticVariate.versionFlag));
		press(R.id.dialog_btn_right); // upgrade?
		press(R.id.dialog_btn_right); // the device must not be switched off: go on
		// Waits up to 30 s for the device to report the new version after the 1 s boot time set
		// above.
		assertTrue(Host.waitFor(() -> next.equals(device.settings.get("Version").get("fw2")), 30000));
		assertTrue(Host.waitFor(() -> dialogText(R.id.dialog_title)
				.equals(settings.getString(R.string.DM_setting_getotaupgrade_successful_tips)), 10000));
		// the success step hides the new-version notice and drops the stored one
		assertEquals(View.GONE, settings.findViewById(R.id.iv_setting_fw_new_version_notify).getVisibility());
		assertNull(NotifyDB.getInstance().getDiskNotify(StaticVariate.mac, StaticVariate.versionFlag));
	}

	@Test
	public void firmware2_1_10PublishedForADeviceOn2_1_9KeepsTheHomeMarkerWhenTheUpdateServerIsDown() throws Exception {
		Map<String, String> ota = device.settings.get("GetOTAInfo");
		ota.put("versionCode", "2.1.9");
		device.settings.get("Version").put("fw2", "2.1.9");
		device.ota.publish(ota.get("customCode"), "2.1.10", "Faster Wi-Fi", "fw.bin", FirmwareHandler.image(ota.get("customCode"), "2.1.10", 40000));
		View marker = home().findViewById(R.id.iv_titlebar_new_tips); // the dot by the settings button
		assertTrue(Host.waitFor(marker::isShown, 10000)); // the update server's answer, stored

		// tearDown does not restore ota.down, so finally resets it even when the check fails.
		device.ota.down = true;
		try {
			View again = home().findViewById(R.id.iv_titlebar_new_tips); // the app opened again decides from the stored versions
			assertTrue(Host.waitFor(again::isShown, 10000));
		} finally {
			device.ota.down = false;
		}
	}

	@Test
	public void privateDiskDialogsLogInAndOut() throws Exception {
		Map<String, String> pdisk = device.settings.get("PrivateDisk");
		// The device starts logged out with a known password.
		pdisk.put("password", "secret123");
		pdisk.put("login", "false");
		SettingActivity settings = settings();
		assertTrue(Host.waitFor(() -> BaseValue.PP_PDisk_Exist, 10000)); // read when the disk connected

		tap(settings.findViewById(R.id.sett_pdisk_layout));
		EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
		password.setText("wrong-one");
		// The left button submits the login; a wrong password brings the error toast.
		press(R.id.dialog_btn_left);
		assertTrue(Host.waitFor(() -> toast(R.string.DM_Private_Pwd_Error), 10000));
		password.setText("secret123");
		press(R.id.dialog_btn_left);
		// Success means the device reports login true and the dialog has closed; BaseValue then
		// records the login.
		assertTrue(Host.waitFor(() -> "true".equals(pdisk.get("login")) && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(BaseValue.PP_PDisk_isLogin);

		// a new password of 31 characters, which the change dialog takes, also logs in
		String longer = "abcdefghij0123456789abcdefghij1";
		tap(settings.findViewById(R.id.sett_pdisk_layout));
		press(R.id.dialog_btn_left); // modify
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.tv_dialog_changepwd_oldpwd)).setText("secret123");
		((EditText) change.findViewById(R.id.tv_dialog_changepwd_newpwd)).setText(longer);
		((EditText) change.findViewById(R.id.tv_dialog_changepwd_confirm_newpwd)).setText(longer);
		press(R.id.dialog_btn_left);
		// The device's stored password becomes the 31-character one.
		assertTrue(Host.waitFor(() -> longer.equals(pdisk.get("password")), 10000));

		tap(settings.findViewById(R.id.sett_pdisk_layout));
		press(R.id.dialog_btn_right); // log out
		assertTrue(Host.waitFor(() -> "false".equals(pdisk.get("login")) && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(BaseValue.PP_PDisk_isLogin);
		tap(settings.findViewById(R.id.sett_pdisk_layout));
		// Logging in again with the new password proves the change took effect on the device.
		password.setText(longer);
		press(R.id.dialog_btn_left);
		assertTrue(Host.waitFor(() -> "true".equals(pdisk.get("login")), 10000));
	}
}
