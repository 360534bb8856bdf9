/*
 * Checks the category folders the application makes on phone storage at start, and the device
 * discovery that UDiskMonitor runs. scan builds an Activity, attaches a listener that records each
 * mount mode the monitor reports into modes, initialises the monitor, marks the zero-conf device
 * as away and starts a scan. The tests then wait on modes or on the broadcasts sent. The monitor
 * is a singleton, so it is uninitialised before and after each test, and the away flag is cleared
 * after each.
 */
package com.ixtavex.hidisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.dm.standin.FirmwareHandler;
import com.dm.standin.StandInDevice;
import com.dm.standin.StandInZeroConf;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hidisk.newnotify.db.NotifyBean;
import com.ixtavex.hidisk.newnotify.db.NotifyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start work, and connecting to the device through UDiskMonitor. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private final UDiskMonitor monitor = UDiskMonitor.getInstance();
	/**
	 * Appended from the monitor's threads while the test thread polls it, hence the copy-on-write
	 * list.
	 */
	private final List<Integer> modes = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		monitor.unInitMonitor(); // listeners other screens left
	}

	@After
	public void tearDown() {
		StandInZeroConf.setDeviceAway(false);
		monitor.unInitMonitor();
	}

	@Test
	public void startMakesTheCategoryFoldersOnThePhone() {
		// No screen is started here; the folders must already exist from the application's own
		// start.
		File root = Environment.getExternalStorageDirectory();
		for (int name : new int[] { R.string.DM_File_Manager_Video, R.string.DM_File_Manager_Music,
				R.string.DM_File_Manager_Image, R.string.DM_File_Manager_Document }) {
			assertTrue(new File(root, Host.app().getString(name)).isDirectory());
		}
		// The picture category's local path is the Image folder made at start, so the config and
		// the folders agree.
		assertEquals(new File(root, Host.app().getString(R.string.DM_File_Manager_Image)).getPath(),
				UDiskConfig.getInstance().getLocalPath(EFileCategoryType.E_PICTURE_CATEGORY));
	}

	private void scan() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		monitor.attachListener(modes::add);
		monitor.initMonitor(activity);
		// With the zero-conf device marked away, the first test's connection must come through the
		// joined network, and the second test must find no device.
		StandInZeroConf.setDeviceAway(true);
		monitor.startScanDevice(false, false);
	}

	@Test
	public void onTheDisksWifiItConnectsStraightReadsSsidAndStorageAndKeepsTheFirmwareNews() throws Exception {
		StandInDevice device = Host.device();
		Map<String, String> ota = device.settings.get("GetOTAInfo");
		// The published firmware version is the current versionCode with ".1" appended, e.g. "100"
		// becomes "100.1", so the notice below can be told from the current version.
		String next = ota.get("versionCode") + ".1";
		device.ota.publish(ota.get("customCode"), next, "New", "fw.bin", FirmwareHandler.image(ota.get("customCode"), next, 100));
		Host.wifiConnected();
		Host.joinWifi("HiDisk", "84:5d:d7:00:00:01"); // the disk's own network
		scan();

		// Waits for the Wi-Fi mount mode to be reported rather than for any mode, since other
		// modes may come first.
		assertTrue(Host.waitFor(() -> modes.contains(UDiskConfig.MOUNT_WIFI), 10000));
		assertEquals("http://" + device.address, BaseValue.Host);
		assertEquals(UDiskConfig.MOUNT_WIFI, UDiskConfig.getInstance().getMountMode());
		assertEquals(device.settings.get("SSID").get("mac"), StaticVariate.mac);
		// The firmware notice is stored in the background after connecting, under the disk's MAC
		// and version flag, so the test waits for it before reading both versions.
		assertTrue(Host.waitFor(() -> NotifyDB.getInstance().getDiskNotify(StaticVariate.mac, StaticVariate.versionFlag) != null, 10000));
		NotifyBean news = NotifyDB.getInstance().getDiskNotify(StaticVariate.mac, StaticVariate.versionFlag);
		assertEquals(next, news.newFwVersionCode);
		assertEquals(ota.get("versionCode"), news.curFwVersionCode);
	}

	@Test
	public void onAnotherWifiWithNoDeviceFoundItSaysThereIsNone() throws Exception {
		Host.device();
		Host.wifiConnected();
		scan();

		// Finding no device is announced by a broadcast with this action, and the mount mode stays
		// MOUNT_NONE.
		assertTrue(Host.waitFor(() -> shadowOf(Host.app()).getBroadcastIntents().stream()
				.map(Intent::getAction).anyMatch("ACTION_NO_HIDISK_DEVICE_DMHiDisk"::equals), 10000));
		assertEquals(UDiskConfig.MOUNT_NONE, UDiskConfig.getInstance().getMountMode());
	}
}
