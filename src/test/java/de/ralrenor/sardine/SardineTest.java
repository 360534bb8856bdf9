/*
 * Exercises the sardine WebDAV client and the backup's WebdavStreamTool against the disk of the
 * device from Host.device(). Results are checked both through WebDAV and in the files under the
 * UsbDisk1 volume folder. The tests cover listing, put, move, get, lock, unlock and delete, plus
 * the status codes of failed requests and an aborted download.
 */
package de.ralrenor.sardine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dm.hidisk.Host;
import com.dm.standin.StandInDevice;
import com.ixtavex.hidisk.backup.trans.WebInputStream;
import com.ixtavex.hidisk.backup.trans.WebdavStreamTool;

import de.ralrenor.sardine.impl.SardineException;
import de.ralrenor.sardine.impl.io.ConsumingInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WebDAV fork as the app's callers use it, against the stand-in device's disk. */
@RunWith(RobolectricTestRunner.class)
public class SardineTest {
	private static final String DISK = "http://" + System.getProperty("hidisk.device") + "/webdav/UsbDisk1/";
	private StandInDevice device;
	private File volume;

	@Before
	public void setUp() throws IOException {
		device = Host.device();
		// The folder behind the UsbDisk1 volume; files written here show up under DISK.
		volume = new File(device.disk, "UsbDisk1");
	}

	@Test
	public void listsAFolder() throws IOException {
		File folder = new File(volume, "list me");
		new File(folder, "sub").mkdirs();
		File file = new File(folder, "a&b.txt");
		Files.write(file.toPath(), new byte[1234]);
		// A whole number of seconds, so it survives a listing date that carries no milliseconds.
		file.setLastModified(1500000000000L);

		// The space in "list me" is percent-encoded in the request, and the path returned comes
		// back decoded.
		List<DavResource> list = SardineFactory.begin().list(DISK + "list%20me/");

		// The folder itself comes first, followed by its entries, here a&b.txt and then sub.
		assertEquals(3, list.size());
		assertTrue(list.get(0).isDirectory());
		assertEquals("/webdav/UsbDisk1/list me/", list.get(0).getPath());
		DavResource a = list.get(1);
		assertEquals("a&b.txt", a.getName());
		assertFalse(a.isDirectory());
		assertEquals(1234L, (long) a.getContentLength());
		assertEquals(1500000000000L, a.getModified().getTime());
		assertEquals("sub", list.get(2).getName());
		assertTrue(list.get(2).isDirectory());
		// the top lists the volumes
		List<DavResource> top = SardineFactory.begin().list("http://" + device.address + "/webdav/");
		// Index 0 is the /webdav/ folder itself, so the first volume is at index 1.
		assertTrue(top.get(1).isDirectory());
		assertEquals("UsbDisk1", top.get(1).getName());
	}

	@Test
	public void putsGetsAndManagesFiles() throws Exception {
		Sardine sardine = SardineFactory.begin();
		byte[] data = "hello disk".getBytes(StandardCharsets.UTF_8);
		sardine.createDirectory(DISK + "jobs");
		assertTrue(sardine.exists(DISK + "jobs/"));
		sardine.put(DISK + "jobs/a.txt", new ByteArrayInputStream(data),
				Collections.singletonMap("Time_Value", "1400000000"));
		assertEquals(1400000000000L, new File(volume, "jobs/a.txt").lastModified());
		sardine.move(DISK + "jobs/a.txt", DISK + "jobs/b.txt");
		assertFalse(sardine.exists(DISK + "jobs/a.txt"));

		// the backup's stream tool: a plain put, then a get under a lock that closing releases
		assertTrue(WebdavStreamTool.putInputStream(new ByteArrayInputStream(data), DISK + "jobs/c.txt"));
		WebInputStream in = (WebInputStream) WebdavStreamTool.getInputStream(DISK + "jobs/c.txt");
		assertNull(WebdavStreamTool.getInputStream(DISK + "jobs/c.txt"));
		assertEquals(data.length, in.getContentLength());
		assertArrayEquals(data, in.readAllBytes());
		in.close();
		// Locking and unlocking c.txt succeed only because closing the stream released the lock
		// the get had taken.
		sardine.unlock(DISK + "jobs/c.txt", sardine.lock(DISK + "jobs/c.txt"));

		// Deleting the folder also removes b.txt and c.txt inside it.
		sardine.delete(DISK + "jobs/");
		assertFalse(sardine.exists(DISK + "jobs/"));
	}

	@Test
	public void errors() throws IOException {
		Sardine sardine = SardineFactory.begin();
		try {
			sardine.list(DISK + "missing/");
			fail();
		} catch (SardineException e) {
			// SardineException carries the HTTP status; a missing folder gives 404.
			assertEquals(404, e.getStatusCode());
		}
		new File(volume, "busy").mkdir();
		// A path placed under the WebDav group's Busy key is answered with 511; the key is removed
		// in finally so later tests can list that folder.
		device.settings.get("WebDav").put("Busy", "/webdav/UsbDisk1/busy/");
		try {
			sardine.list(DISK + "busy/");
			fail();
		} catch (SardineException e) {
			assertEquals(511, e.getStatusCode());
		} finally {
			device.settings.get("WebDav").remove("Busy");
		}
		// a download cut off by abort() ends in an IOException, not in a short file
		Files.write(new File(volume, "big.bin").toPath(), new byte[1 << 20]);
		ConsumingInputStream in = sardine.get(DISK + "big.bin");
		in.read(new byte[1024]);
		sardine.abort();
		try {
			// Reaching -1 would mean the body ended short without an error, so the loop must end
			// in an IOException instead.
			while (in.read(new byte[65536]) != -1) {
			}
			fail();
		} catch (IOException expected) {
		}
	}
}
