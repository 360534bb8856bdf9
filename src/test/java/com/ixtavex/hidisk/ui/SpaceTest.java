package com.ixtavex.hidisk.ui;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.UDiskConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixtavex.hidisk.ui.BrowseTest.open;
import static com.ixtavex.hidisk.ui.BrowseTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone's and the disk's space, the disk's storage list, and the cache. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {
	/**
	 * The app's own singleton, so these queries see the same mount state the app uses.
	 */
	private final UDiskConfig config = UDiskConfig.getInstance();

	@After
	public void tearDown() throws Exception {
		Host.device().settings.remove("Volume:UsbDisk1");
		Host.device().settings.remove("Volume:Small");
		new File(Host.device().disk, "Small").delete();
		new BrowseTest().tearDown();
	}

	private Map<String, String> volume(String name, long total, long free) throws Exception {
		new File(Host.device().disk, name).mkdirs();
		// An existing group is reused, so calling volume twice for one name just updates its
		// numbers.
		Map<String, String> v = Host.device().settings.computeIfAbsent("Volume:" + name, k -> new ConcurrentHashMap<>());
		v.put("total_byte", String.valueOf(total));
		v.put("free_byte", String.valueOf(free));
		return v;
	}

	/** What the blocking query gives, asked off the main thread as the app asks it. */
	private UDiskConfig.SpaceInfo space(String disk) throws Exception {
		AtomicReference<UDiskConfig.SpaceInfo> got = new AtomicReference<>();
		Thread t = new Thread(() -> got.set(config.getUdiskSpace(disk)));
		t.start();
		// join gives up after 10 s; if the query has not returned, this gives null and the
		// caller's field access fails.
		t.join(10000);
		return got.get();
	}

	@Test
	public void phoneAndDiskSpaceTheStorageListAndTheCacheSizeAndClearing() throws Exception {
		UDiskConfig.SpaceInfo phone = config.getPhoneSpace(); // 4 GiB, 2 GiB free (the host's storage)
		assertEquals(4L << 30, phone.total);
		assertEquals(2L << 30, phone.free);

		volume("UsbDisk1", 16L << 30, 8L << 30);
		BrowseTest.mountDisk();
		assertEquals(8L << 30, space("UsbDisk1").free);
		AtomicReference<List<UDiskConfig.UdiskStorageInfo>> list = new AtomicReference<>();
		// true only means the request started; the callback sets the list later, hence the wait.
		assertTrue(config.asynGetUdiskStorageList(list::set));
		assertTrue(Host.waitFor(() -> list.get() != null, 5000));
		UDiskConfig.UdiskStorageInfo first = list.get().get(0);
		assertEquals("UsbDisk1", first.name);
		assertEquals(16L << 30, first.total);
		assertEquals("rw", first.rwState);
		MainTabsPager disk = open(4, 1);
		// The list row joins total and free with a full-width comma and shows two decimals, 16 GiB
		// as "16.00GB".
		String shown = Host.app().getString(R.string.DM_Capacity_Sum_Size) + "16.00GB，"
				+ Host.app().getString(R.string.DM_Capacity_Free_Size) + "8.00GB";
		assertTrue(Host.waitFor(() -> shows(disk.findViewById(R.id.lv_file_list), shown), 5000));

		// A 5000-byte file, so the cache size must be at least that before clearing and 0 after.
		File cached = FileOperationTest.file(new File(config.getCachePath()), "old.jpg", 5000);
		assertTrue(FileOperationHelper.getCacheSize() >= 5000);
		FileOperationHelper.clearCache();
		assertEquals(0, FileOperationHelper.getCacheSize());
		assertTrue(!cached.exists());
	}

	@Test
	public void theDevicesSizeTextsAreReadInBinaryUnits() throws Exception {
		volume("UsbDisk1", (7L << 29), 700L << 20); // "3.5GB", "700.0MB"
		volume("Small", 512 << 10, 900); // "512K", "900"
		BrowseTest.mountDisk();
		UDiskConfig.SpaceInfo usb = space("UsbDisk1");
		// Reading "3.5GB" with 1024 per unit gives 3.5 × 2^30 = 3758096384 = 7L << 29, and
		// "700.0MB" gives 700 × 2^20 = 734003200.
		assertEquals(7L << 29, usb.total);
		assertEquals(700L << 20, usb.free);
		UDiskConfig.SpaceInfo small = space("Small");
		// "512K" becomes 512 × 1024 = 524288, and a bare "900" stays 900 bytes.
		assertEquals(512 << 10, small.total);
		assertEquals(900, small.free);
		Host.device().settings.remove("Volume:Small");
		// a name the device doesn't have: the sum over its disks
		assertTrue(space("NoSuchDisk").total > usb.total);
	}
}
