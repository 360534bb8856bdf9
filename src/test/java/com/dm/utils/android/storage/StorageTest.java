/*
 * Tests storage classification and the secure USB disk against Robolectric's StatFs and USB
 * shadows, with the disk's connection served by ShadowStandInUsbConnection. The first test
 * registers made-up block counts for three folders and checks each path's kind and size. The
 * second plugs in a password-guarded disk and goes through recognition, login, reading and lifting
 * its protection flags, and logout in that order.
 */
package com.dm.utils.android.storage;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.dm.hidisk.Host;
import com.dm.standin.usb.ShadowStandInUsbConnection;
import com.dm.standin.usb.StandInUsbDisk;
import com.dm.utils.android.storage.udisk.UDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInUsbConnection.class)
public class StorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The phone's volumes by kind and size (the list's scan itself needs the phone's shell and sysfs). */
	@Test
	public void volumesAreSizedAndKnownByTheirPaths() throws Exception {
		Host.mountStorage();
		String local = Environment.getExternalStorageDirectory().getPath();
		new File(local).mkdirs();
		// The kind is told from the path alone: a folder under extsd is expected to read as an SD
		// card, and one under usbhost as USB.
		String sd = tmp.newFolder("extsd").getPath();
		String usb = tmp.newFolder("usbhost", "sda1").getPath();
		for (String path : new String[] {local, sd, usb}) {
			// Registers 1000 blocks in all, 400 free and 300 available. The checks below show that
			// total uses the first count and available the third, each multiplied by
			// ShadowStatFs.BLOCK_SIZE.
			ShadowStatFs.registerStats(path, 1000, 400, 300);
		}

		StorageDevice phone = StorageUtils.getStorageDeviceFromPath(local);
		assertEquals(StorageDevice.StorageType.LocalStorage, phone.getStorageType());
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, phone.getTotalMemory());
		assertEquals(300L * ShadowStatFs.BLOCK_SIZE, phone.getAvailableMemory());
		assertEquals(StorageDevice.StorageType.SDCardStorage, StorageUtils.getStorageDeviceFromPath(sd).getStorageType());
		assertEquals(StorageDevice.StorageType.USBStorage, StorageUtils.getStorageDeviceFromPath(usb).getStorageType());
		// A path that does not exist gives null instead of a device.
		assertNull(StorageUtils.getStorageDeviceFromPath(tmp.getRoot() + "/gone"));
	}

	/** The secure USB disk: recognised, login, protection read and lifted, logout. */
	@Test
	public void secureUsbDiskLogsInAndLiftsItsWriteProtection() {
		// The disk's password is 1234, and plugging it in also lets the app open it.
		Host.plugUsb(new StandInUsbDisk("1234"));
		UsbDevice device = Host.app().getSystemService(UsbManager.class).getDeviceList().values().iterator().next();
		// Takes the only device in the list, which is the disk just plugged in.
		UDisk disk = UDisk.create(Host.app(), device, 0);

		assertTrue(disk.isDevice());
		assertEquals(UDisk.PartType.PT_PSC, disk.getDiskParam().getPartType());
		// A wrong password fails and leaves the disk logged out.
		assertFalse(disk.login("4321"));
		assertFalse(disk.getDiskParam().isLogin());
		assertTrue(disk.login("1234"));
		assertTrue(disk.getDiskParam().isLogin());
		// write-protected, read-protected, the read protection in force (not lifted)
		assertArrayEquals(new boolean[] {true, true, true}, disk.getPro());
		assertTrue(disk.removeWrPro());
		// Once the write protection is lifted, all three flags read false.
		assertArrayEquals(new boolean[] {false, false, false}, disk.getPro());
		assertTrue(disk.logout());
		assertFalse(disk.getDiskParam().isLogin());
		disk.close();
	}
}
