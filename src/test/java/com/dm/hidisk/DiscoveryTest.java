/*
 * Covers device discovery and choice on the StandInZeroConf network. One test runs a NorroLinImpl
 * scan and watches the lists its listener reports until the device appears with the SSID, MAC and
 * port from its settings, then disappears once marked away. The other announces a second device,
 * waits for DeviceScan to list both, then drives Select_ActDialog through a pick and a cancel and
 * reads the broadcasts it sends. Both rely on real time passing, so waits poll while idling the
 * main looper, and tearDown undoes every shared change so tests cannot see each other's devices.
 */
package com.dm.hidisk;

import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import com.dm.standin.StandInDevice;
import com.dm.standin.StandInZeroConf;
import com.ixtavex.hidisk.ui.Select_ActDialog;
import com.norlerix.GlobalFiled;
import com.norrolin.api.NorroLinImpl;
import com.valdavio.raop.DeviceInfo;
import com.valdavio.raop.DeviceScan;
import com.valdavio.raop.zeroconf.ZCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Finding the device by zeroconf (the stand-in network, no multicast) and choosing among devices. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	private NorroLinImpl discovery;
	private Service scanService;
	private ZCService other;

	@After
	public void tearDown() {
		// The away flag and the extra announcement are static state of the zeroconf network, so
		// they are reset first.
		StandInZeroConf.setDeviceAway(false);
		if (other != null) {
			new StandInZeroConf().unregister(other);
		}
		if (discovery != null) {
			discovery.destroy();
		}
		if (scanService != null) {
			scanService.onDestroy();
		}
		// The scanner is held in a static field, so it is destroyed and cleared before the next
		// test.
		if (GlobalFiled.mDeviceScan != null) {
			GlobalFiled.mDeviceScan.destroy();
			GlobalFiled.mDeviceScan = null;
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s, with the looper idled before each check so posted
		// callbacks have already run.
		for (int i = 0; i < 100; i++) {
			Host.idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static DeviceInfo at(List<DeviceInfo> list, String address) {
		for (DeviceInfo device : list) {
			if (address.equals(device.getIpAddr())) {
				return device;
			}
		}
		return null;
	}

	@Test
	public void scanFindsTheDeviceAndDropsItWhenItGoesAway() throws Exception {
		StandInDevice device = Host.device();
		Host.wifiConnected();
		List<List<DeviceInfo>> heard = new CopyOnWriteArrayList<>();
		discovery = new NorroLinImpl(Host.app());
		// Each reported list is copied on arrival so the latest one can be looked at later.
		discovery.setNorroLinListener(list -> heard.add(new ArrayList<>(list)));
		discovery.startScan();
		// The scan starts a service, which is kept so tearDown can destroy it.
		scanService = Host.startServices().get(0);

		await(() -> !heard.isEmpty() && at(heard.get(heard.size() - 1), device.address) != null);
		DeviceInfo found = at(heard.get(heard.size() - 1), device.address);
		Map<String, String> ssid = device.settings.get("SSID");
		assertEquals(ssid.get("name"), found.getSsid());
		assertEquals(ssid.get("mac"), found.getMac());
		assertEquals(80, found.getPort());

		StandInZeroConf.setDeviceAway(true);
		// Once the device is away, the newest list must no longer hold it.
		await(() -> at(heard.get(heard.size() - 1), device.address) == null);
	}

	private static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// Searched from the end so a repeated action returns the most recent broadcast.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void chooserListsTwoDevicesAndBroadcastsThePickOrTheCancel() throws Exception {
		StandInDevice device = Host.device();
		Host.wifiConnected();
		// The second device is announced with its own SSID and MAC, which the pick broadcast must
		// carry back.
		other = StandInZeroConf.announce("HiDisk-B", "127.0.0.98",
				Map.of("ssid", "HiDisk-B", "sport", "20520", "mac", "845dd70000bb", "uid", "845dd70000bb"));
		GlobalFiled.mDeviceScan = new DeviceScan(Host.app());
		// the phone's own entry and the two devices
		await(() -> GlobalFiled.mDeviceScan.getDeviceSelect().getDeviceList().size() == 3);

		// as UDiskMonitor asks: the found devices' SSIDs in their order
		String[] ssids = { device.settings.get("SSID").get("name"), "HiDisk-B" };
		Intent start = new Intent(Host.app(), Select_ActDialog.class).putExtra("KEY_DEVICE_SSID_ARRAY_DMHiDisk", ssids)
				.putExtra("KEY_IS_MAUNAL_DMHiDisk", true);
		Select_ActDialog dialog = Robolectric.buildActivity(Select_ActDialog.class, start).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.lv_select_device);
		assertEquals(2, list.getCount());
		assertEquals(ssids[0], list.getItemAtPosition(0));

		// Clicking position 1 chooses HiDisk-B, the second SSID in the array.
		list.performItemClick(null, 1, 1);
		Intent pick = lastBroadcast("ACTION_SELECT_DEVICE_SSID_DMHiDisk");
		assertEquals("HiDisk-B", pick.getStringExtra("KEY_DEVICE_SSID_DMHiDisk"));
		assertEquals("845dd70000bb", pick.getStringExtra("KEY_DEVICE_MAC_DMHiDisk"));
		assertTrue(pick.getBooleanExtra("KEY_IS_MAUNAL_DMHiDisk", false));
		assertTrue(dialog.isFinishing());

		ActivityController<Select_ActDialog> cancelled = Robolectric.buildActivity(Select_ActDialog.class, start).setup();
		// A fresh dialog from the same intent is cancelled and taken through pause, stop and
		// destroy before the cancel broadcast is checked.
		cancelled.get().findViewById(R.id.btn_select_device_cancel).performClick();
		cancelled.pause().stop().destroy();
		assertTrue(lastBroadcast("ACTION_DIALOG_CANCEL_EXIST_DEVICE_DMHiDisk") != null);
	}
}
