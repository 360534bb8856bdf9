/*
 * Runs FWUpgradeImpl against the device from Host.device(), changing that device's settings
 * directly and publishing firmware on its ota server. setUp saves the setting groups listed in
 * TOUCHED, then sets a 1 s boot time and a charged battery; restore puts the saved copies back
 * after each test. check and upgradeToEnd turn the asynchronous callbacks into blocking calls by
 * waiting on fields that the callbacks fill. The tests cover an upgrade to a newer version, the
 * countdown when the device gives no boot time, and three stops: same version, server down and low
 * battery.
 */
package com.telsaza.impl;

import android.Manifest;

import com.dm.hidisk.Host;
import com.dm.standin.FirmwareHandler;
import com.dm.standin.StandInDevice;
import com.telsaza.api.IFWUpgrade;
import com.telsaza.api.IFWUpgrade.ErrorCode;
import com.telsaza.api.IFWUpgrade.UpgradeInfo;
import com.telsaza.api.IFWUpgrade.UpgradeState;
import com.telsaza.cgi.OTAupgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device's firmware upgrade as the settings screen runs it: check the OTA server, then upgrade. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
	/**
	 * Only these groups are copied before each test and restored after it; a test that changes any
	 * other group must add that group here.
	 */
	private static final List<String> TOUCHED = List.of("GetOTAInfo", "Version", "Power");

	private StandInDevice device;
	private final Map<String, Map<String, String>> saved = new HashMap<>();
	private IFWUpgrade upgrade;
	private UpgradeInfo info;
	private OTAupgrade found;
	private final List<Integer> progress = new ArrayList<>();
	/**
	 * volatile so that values written from a callback thread are visible to the waitFor condition
	 * that polls them.
	 */
	private volatile UpgradeState end;
	private volatile ErrorCode error;

	@Before
	public void setUp() throws Exception {
		device = Host.device();
		Host.mountStorage();
		Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (String name : TOUCHED) {
			// A copy is needed because setting returns the live map, which the test then changes.
			saved.put(name, new HashMap<>(setting(name)));
		}
		setting("GetOTAInfo").put("time", "1"); // the device boots a new firmware in 1 s
		setting("Power").put("percent", "80");
		setting("Power").put("status", "2");
		upgrade = new FWUpgradeImpl(Host.app(), "http://" + device.address);
	}

	@After
	public void restore() {
		for (String name : TOUCHED) {
			// Clearing first removes keys a test added, which putAll alone would leave behind.
			setting(name).clear();
			setting(name).putAll(saved.get(name));
		}
	}

	private Map<String, String> setting(String name) {
		// Creates an empty group on first use and returns the live map, so writes go straight into
		// the device's settings.
		return device.settings.computeIfAbsent(name, k -> new HashMap<>());
	}

	private UpgradeInfo check() throws InterruptedException {
		// Reset to null so the wait ends only on this call's answer, not on an earlier one.
		info = null;
		upgrade.getUpgradeInfo((upgradeInfo, object) -> {
			info = upgradeInfo;
			found = (OTAupgrade) object;
		});
		assertTrue(Host.waitFor(() -> info != null, 10000));
		return info;
	}

	private UpgradeState upgradeToEnd() throws InterruptedException {
		// Every value is recorded. The first state other than INPROGRESS ends the wait, and its
		// error code is stored before end, so it is already set when the waiting thread sees end.
		upgrade.upgradeTask((state, value, errorCode) -> {
			synchronized (progress) {
				progress.add(value);
			}
			if (state != UpgradeState.INPROGRESS) {
				error = errorCode;
				end = state;
			}
		});
		assertTrue(Host.waitFor(() -> end != null, 20000));
		return end;
	}

	/** Publishes a firmware for this device's customCode on the OTA server. */
	private void publish(String version) {
		// Read from the current settings, so the firmware is published under the customCode the
		// device reports.
		String customCode = setting("GetOTAInfo").get("customCode");
		device.ota.publish(customCode, version, "Faster Wi-Fi", "fw-" + version + ".bin",
				FirmwareHandler.image(customCode, version, 40000));
	}

	@Test
	public void aNewerFirmwareIsDownloadedUploadedAndBootedAndTheDeviceReportsIt() throws Exception {
		// Appending ".1" makes a newer version, e.g. 2.1.30 becomes 2.1.30.1.
		String next = setting("GetOTAInfo").get("versionCode") + ".1";
		publish(next);
		assertEquals(UpgradeInfo.SUPPORT, check());
		assertEquals(next, found.newVersion);
		assertEquals("Faster Wi-Fi", found.updatecontent);

		assertEquals(UpgradeState.SUCCESS, upgradeToEnd());
		synchronized (progress) {
			// The upgrade must pass through 33 and 66 and end at 100; the list is printed if the
			// check fails.
			assertTrue(progress.toString(), progress.contains(33) && progress.contains(66));
			assertEquals(100, (int) progress.get(progress.size() - 1));
		}
		// After the boot the device reports the new version as fw2, and a second check finds
		// nothing newer while still naming that version.
		assertEquals(next, setting("Version").get("fw2"));
		assertEquals(UpgradeInfo.LATESTVERSION, check());
		assertEquals(next, found.newVersion);
	}

	@Test
	public void aDeviceGivingNoBootTimeStillCountsDownAfterTheUpload() throws Exception {
		setting("GetOTAInfo").put("time", ""); // no boot time: the app counts down its own 90 s
		publish(setting("GetOTAInfo").get("versionCode") + ".1");
		assertEquals(UpgradeInfo.SUPPORT, check());
		// No end state is awaited here, only progress 67, reached during the countdown that
		// follows the upload; stopTask in finally halts the task so it does not outlive the test.
		upgrade.upgradeTask((state, value, errorCode) -> {
			synchronized (progress) {
				progress.add(value);
			}
		});
		try {
			assertTrue(Host.waitFor(() -> {
				synchronized (progress) {
					return progress.contains(67);
				}
			}, 20000));
		} finally {
			upgrade.stopTask();
		}
	}

	@Test
	public void noNewerFirmwareAServerDownAndALowBatteryStopIt() throws Exception {
		// Publishing the current version itself gives LATESTVERSION.
		publish(setting("GetOTAInfo").get("versionCode"));
		assertEquals(UpgradeInfo.LATESTVERSION, check());

		// Reset in finally so that a failed assertion does not leave the server down.
		device.ota.down = true;
		try {
			assertEquals(UpgradeInfo.FAIL, check());
		} finally {
			device.ota.down = false;
		}

		String current = setting("GetOTAInfo").get("versionCode");
		publish(current + ".1");
		assertEquals(UpgradeInfo.SUPPORT, check());
		// At 15 percent the upgrade fails with LOW_POWER, and versionCode stays as it was.
		setting("Power").put("percent", "15");
		assertEquals(UpgradeState.FAIL, upgradeToEnd());
		assertEquals(ErrorCode.LOW_POWER, error);
		assertEquals(current, setting("GetOTAInfo").get("versionCode"));
	}
}
