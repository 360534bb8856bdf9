package com.ixtavex.hidisk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.dm.standin.CgiHandler;
import com.dm.standin.StandInDevice;
import com.dm.standin.StandInZeroConf;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.hidisk.MountCheckService;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.backup.main.BackupService;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: the splash, the home screen over the stand-in device, its controls and polling. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/** The services the app started, as Android runs them. */
	static final List<Service> services = new ArrayList<>();

	/**
	 * Polling stops and every started service is destroyed before the list is cleared, so no
	 * thread or service from one test carries into the next. Then each value a test may change is
	 * put back: the device-away flag, the CGI busy value, the battery at 76 and status 2, no extra
	 * volume, and the disk folder under its UsbDisk1 name.
	 */
	@After
	public void tearDown() throws Exception {
		stopPolling();
		for (Service service : services) {
			service.onDestroy();
		}
		services.clear();
		UDiskMonitor.getInstance().unInitMonitor();
		if (DMImageLoader.getInstance().isInited()) {
			DMImageLoader.getInstance().destroy();
		}
		StandInZeroConf.setDeviceAway(false);
		CgiHandler.busy(0);
		StandInDevice device = Host.device();
		device.settings.get("Power").put("percent", "76");
		device.settings.get("Power").put("status", "2");
		device.settings.remove("Volume:UsbDisk1");
		// File.renameTo returns false instead of throwing when nothing was unplugged, so tests
		// that never moved the folder pass through here unchanged.
		unplugged().renameTo(new File(device.disk, "UsbDisk1"));
	}

	/**
	 * A sibling of the device's disk folder named with a "-UsbDisk1" suffix; for a disk folder "d"
	 * this is "d-UsbDisk1". Moving UsbDisk1 there removes it from the device while keeping its
	 * files on the host.
	 */
	static File unplugged() throws Exception {
		return new File(Host.device().disk.getParentFile(), Host.device().disk.getName() + "-UsbDisk1");
	}

	@Before
	public void setUp() {
		UDiskMonitor.getInstance().unInitMonitor(); // listeners other screens left
	}

	/** MountCheckService's poll loop, if it runs. */
	static Thread pollLoop() {
		// Checks every live thread's stack for a frame whose class name starts with
		// MountCheckService's name, which also matches its nested classes such as
		// MountCheckService$1. It returns the first match, or null when no thread is in that code.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(MountCheckService.class.getName())) {
					return t;
				}
			}
		}
		return null;
	}

	/** Ends the poll loop (a static flag and a sleeping thread) at once, as exit does within 3 s. */
	static void stopPolling() throws InterruptedException {
		// Clearing the flag alone would let the loop finish its current sleep first; the interrupt
		// wakes it so it sees the flag now. join waits at most 5 s and does not fail if the thread
		// is still alive.
		MountCheckService.stopChecking();
		Thread loop = pollLoop();
		if (loop != null) {
			loop.interrupt();
			loop.join(5000);
		}
	}

	/** The home screen once it shows the device's disk (16 GiB, 4 GiB free). */
	static MainActivityFragment home() throws Exception {
		MainActivityFragment home = open();
		// The text reaches 4.00GB only after the app has read the free_byte value that open()
		// stores, so this waits on the whole connect path and not just on the screen being built.
		assertTrue(Host.waitFor(() -> text(home, R.id.tv_activity_main_capacity_free).equals("4.00GB"), 15000));
		return home;
	}

	/** The user opens the app on the phone's Wi-Fi, allows location, and the splash hands on to home. */
	static MainActivityFragment open() throws Exception {
		StandInDevice device = Host.device();
		Map<String, String> volume = new java.util.concurrent.ConcurrentHashMap<>();
		// 16L << 30 is 17179869184 bytes and 4L << 30 is 4294967296 bytes; the device keeps them
		// as decimal strings.
		volume.put("total_byte", String.valueOf(16L << 30));
		volume.put("free_byte", String.valueOf(4L << 30));
		device.settings.put("Volume:UsbDisk1", volume);
		Host.wifiConnected();
		Host.wifiBroadcast("HomeNet");
		Host.grant(Manifest.permission.ACCESS_FINE_LOCATION);
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// Nothing may have started by 1900 ms, and by 2000 ms the home screen must have started
		// while the splash finishes, which pins the hand-off between 1.9 s and 2 s.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivityFragment.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Robolectric starts no activity by itself, so home is built from the exact intent the
		// splash sent, extras included.
		MainActivityFragment home = Robolectric.buildActivity(MainActivityFragment.class, next).setup().get();
		// Called after setup so the services home requests while it is created are already running
		// when the test goes on.
		android();
		return home;
	}

	/** Stops and starts the services as the app asked, as Android does. */
	static void android() throws ClassNotFoundException {
		// Applies the stop requests to the current list first, then appends whatever has been
		// asked to start since the last call; calling it again picks up only newer requests.
		Host.stopServices(services);
		services.addAll(Host.startServices());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap as the user makes it: only on a shown, enabled view. */
	static void tap(View v) {
		// A hidden or disabled view fails the test instead of taking a click a user could not
		// make; Host.idle then runs the work the click posted.
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
		Host.idle();
	}

	static Intent opened(Activity a) {
		// Each call takes the next intent from the activity's started queue, so checks must follow
		// the taps in the same order; it is null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void splashLeadsToTheHomeScreenWhichShowsTheDevicesSpaceBatteryAndBridge() throws Exception {
		MainActivityFragment home = home();
		// The total is the resource format applied to 16.0 with "GB" appended, so the check
		// follows whatever that format string produces.
		assertEquals(String.format(home.getString(R.string.DM_Capacity_Sum_Size_1), 16.0) + "GB",
				text(home, R.id.tv_activity_main_capacity_total));
		assertTrue(Host.waitFor(() -> text(home, R.id.tv_activity_main_power_num).equals("76%"), 10000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_battery).getVisibility());
		assertTrue(Host.waitFor(() -> text(home, R.id.tv_net_status).equals("HomeNet"), 10000));
	}

	@Test
	public void homeControlsOpenWhatTheyOpen() throws Exception {
		MainActivityFragment home = home();
		ViewGroup tiles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.container1)).getChildAt(0);
		tap(tiles.getChildAt(1)); // Videos, on the disk
		Intent browse = opened(home);
		assertEquals(MainTabsPager.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra(MainTabsPager.EXTRA_MESSAGE, -1));
		// EXTRA_LOCATION 1 means the disk here; after locate_phone the same kind of tile sends 0.
		assertEquals(1, browse.getIntExtra(MainTabsPager.EXTRA_LOCATION, -1));
		tap(home.findViewById(R.id.btn_activity_main_file_control));
		// The file-control button opens the same pager with message 4.
		assertEquals(4, opened(home).getIntExtra(MainTabsPager.EXTRA_MESSAGE, -1));
		tap(home.findViewById(R.id.tv_net_status));
		assertEquals(UDiskWiFiInternetSettingsActivity.class.getName(), opened(home).getComponent().getClassName());
		tap(home.findViewById(R.id.titlebar_left));
		assertEquals(SettingActivity.class.getName(), opened(home).getComponent().getClassName());
		tap(home.findViewById(R.id.titlebar_right_iv));
		assertEquals(BackupSelectActivity.class.getName(), opened(home).getComponent().getClassName());

		tap(home.findViewById(R.id.locate_phone)); // the phone's 4 GiB, 2 GiB free
		assertEquals("2.00GB", text(home, R.id.tv_activity_main_capacity_free));
		tap(tiles.getChildAt(0));
		assertEquals(0, opened(home).getIntExtra(MainTabsPager.EXTRA_LOCATION, -1));
		tap(home.findViewById(R.id.locate_udisk));
		assertEquals("4.00GB", text(home, R.id.tv_activity_main_capacity_free));

		// The first item uses this popup; each later item is reached through a new MENU press,
		// which returns the newest popup.
		View menu = menu(home);
		tap(menu.findViewById(R.id.menu_settings));
		assertEquals(SettingActivity.class.getName(), opened(home).getComponent().getClassName());
		tap(menu(home).findViewById(R.id.menu_feedback));
		assertEquals(FeedBackFragmentActivity.class.getName(), opened(home).getComponent().getClassName());
		tap(menu(home).findViewById(R.id.menu_check_update)); // the update server has nothing newer
		assertTrue(Host.waitFor(() -> home.getString(R.string.DM_Disk_Update_No_New_Ver).equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** The MENU key's popup. */
	static View menu(Activity home) {
		// Sends the key straight to the activity and takes the content view of the latest popup
		// window the application showed.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void withoutTheDeviceHomeSearchesAgainOrOpensTheWifiSetup() throws Exception {
		StandInZeroConf.setDeviceAway(true);
		MainActivityFragment home = open();
		View scan = home.findViewById(R.id.btn_activity_main_scan_device);
		assertTrue(Host.waitFor(scan::isShown, 10000)); // none found
		StandInZeroConf.setDeviceAway(false);
		// The device is findable again but its CGI handler is set busy, which makes the app reach
		// the refresh state rather than the disk.
		CgiHandler.busy(1000);
		tap(scan);
		View refresh = home.findViewById(R.id.btn_activity_mian_refresh);
		assertTrue(Host.waitFor(refresh::isShown, 15000)); // found, but it doesn't answer
		tap(home.findViewById(R.id.btn_activity_mian_set_wifi));
		assertEquals(WiFiConnectActivity.class.getName(), opened(home).getComponent().getClassName());
		CgiHandler.busy(0);
		tap(refresh);
		android(); // the search restarts the scan service
		assertTrue(Host.waitFor(() -> text(home, R.id.tv_activity_main_capacity_free).equals("4.00GB"), 15000));
	}

	@Test
	public void pollingReportsABatteryChangeAndTheDiskUnplugged() throws Exception {
		MainActivityFragment home = home();
		StandInDevice device = Host.device();
		// Percent 20 with status 1 replaces the default 76 and 2; only the app's own polling can
		// bring it to the screen.
		device.settings.get("Power").put("percent", "20");
		device.settings.get("Power").put("status", "1");
		assertTrue(Host.waitFor(() -> text(home, R.id.tv_activity_main_power_num).equals("20%"), 10000));

		assertTrue(new File(device.disk, "UsbDisk1").renameTo(unplugged())); // out of the device, kept for the others
		// After unplugging, the no-storage layout must show and the wave view with the space must
		// be hidden.
		assertTrue(Host.waitFor(() -> home.findViewById(R.id.llyt_main_activity_no_storage).isShown(), 10000));
		assertFalse(home.findViewById(R.id.flyt_activity_main_waveview).isShown());
	}

	@Test
	public void exitFromTheMenuOrASecondBackStopsTheServices() throws Exception {
		MainActivityFragment home = home();
		// The first BACK only shows the quit toast and keeps the activity; a second BACK finishes
		// it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.DM_MainAc_Toast_Key_Back_Quit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertStopped();

		// A fresh splash-to-home run starts everything again, so the menu's exit is checked
		// against running services.
		home = home();
		tap(menu(home).findViewById(R.id.menu_exit));
		assertTrue(home.isFinishing());
		assertStopped();
	}

	private static void assertStopped() throws Exception {
		// Waits up to 5 s for the poll thread to end and fails if it is still alive.
		Thread loop = pollLoop();
		if (loop != null) {
			loop.join(5000);
			assertFalse(loop.isAlive());
		}
		// android() applies the app's stop requests; after that, no MountCheckService or
		// BackupService may remain, BaseValue.Host must be empty and the mount mode 0.
		android();
		for (Service service : services) {
			assertFalse(service instanceof MountCheckService || service instanceof BackupService);
		}
		assertEquals("", BaseValue.Host);
		assertEquals(0, UDiskConfig.getInstance().getMountMode());
	}
}
