/*
 * Runs the SDK's File_Commu over WebDAV against the device's disk: it creates a folder, uploads,
 * renames, lists, locks, downloads, unlocks and deletes, each step working on what the one before
 * left.
 */
package com.dm.dmsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.dmsdk.DMSDKManager.ProtocolStatus;
import com.dm.dmsdk.model.FW_Resource;
import com.dm.hidisk.Host;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's file side over WebDAV, against the stand-in device's disk. */
@RunWith(RobolectricTestRunner.class)
public class FileCommuTest {

	@Test
	public void managesTheDisksFilesOverWebDav() throws Exception {
		// The returned device is not needed; the call only makes sure it exists before its
		// address, read from the hidisk.device property, is used.
		Host.device();
		File_Commu files = DMSDKManager.getFileCommu("http://" + System.getProperty("hidisk.device"), 0, 0,
				ProtocolStatus.WEBDAV_CGI);
		byte[] data = "sdk file".getBytes(StandardCharsets.UTF_8);
		files.createDirectory("/webdav/UsbDisk1/sdk");
		files.upload("/webdav/UsbDisk1/sdk/a.txt", new ByteArrayInputStream(data));
		files.rename("/webdav/UsbDisk1/sdk/a.txt", "/webdav/UsbDisk1/sdk/b.txt");

		List<FW_Resource> list = files.list("/webdav/UsbDisk1/sdk/");
		// The listing holds the folder itself first and then b.txt; a.txt is gone after the
		// rename.
		assertEquals(2, list.size());
		assertTrue(list.get(0).isDir());
		assertEquals("b.txt", list.get(1).getName());
		assertEquals(data.length, list.get(1).getContentLength());
		assertFalse(list.get(1).isDir());

		String token = files.lock("/webdav/UsbDisk1/sdk/b.txt");
		try (InputStream in = files.download("/webdav/UsbDisk1/sdk/b.txt")) {
			assertArrayEquals(data, in.readAllBytes());
		}
		files.unlock("/webdav/UsbDisk1/sdk/b.txt", token);
		// Deleting the folder removes its file with it.
		files.delete("/webdav/UsbDisk1/sdk/");
		assertFalse(files.exists("/webdav/UsbDisk1/sdk/"));
	}
}
