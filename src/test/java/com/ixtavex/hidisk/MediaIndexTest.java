/*
 * Scans phone storage and a disk volume on the device into the media index, then reads the index
 * back through the item loaders. scan registers a status listener on the FileManagerFace
 * singleton, runs the given start action, waits until onStop reports the awaited location (0 for
 * the phone, 1 for the disk) and unregisters. onCacheToDB adds each stored batch to counted. load
 * sets a loader's location, runs loadItems with a main-looper handler that keeps the message's
 * obj, and waits up to five seconds for a non-null result. tearDown resets the mount mode and host
 * and deletes the disk volume, which are shared with other tests.
 */
package com.ixtavex.hidisk;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.standin.StandInDevice;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.FileByTypeLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.PictrueGroupLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.PictureLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.MulPictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The media index: scanning the phone and the disk into FileDB, and the loaders over it. */
@RunWith(RobolectricTestRunner.class)
public class MediaIndexTest {
	/**
	 * Milliseconds in a day; one picture is dated three days back so that it falls on a different
	 * day from the others.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Locations whose scan has stopped, appended from scanner threads while the test polls.
	 */
	private final List<Integer> stopped = new CopyOnWriteArrayList<>();
	private final List<XLFile> counted = new CopyOnWriteArrayList<>();
	private File volume;

	@After
	public void tearDown() throws IOException {
		UDiskConfig.getInstance().setMoundMode(UDiskConfig.MOUNT_NONE);
		BaseValue.Host = "";
		if (volume != null) {
			// Deepest paths come first in reverse order, so each folder is already empty when it
			// is deleted.
			Files.walk(volume.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static File file(File dir, String name, int size, long modified) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		// The modification time set here is what lets the day grouping below be checked.
		f.setLastModified(modified);
		return f;
	}

	@SuppressWarnings("unchecked")
	static <T> T load(IItemLoader loader, int location) throws InterruptedException {
		Object[] got = new Object[1];
		loader.setLocation(location);
		loader.loadItems(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message with a null obj keeps the wait going; the first non-null obj ends it.
				got[0] = msg.obj;
			}
		}, null);
		assertTrue(Host.waitFor(() -> got[0] != null, 5000));
		// The cast is unchecked; the caller's target type must match what the loader sends.
		return (T) got[0];
	}

	private void scan(Runnable start, int location) throws InterruptedException {
		FileManagerFace.ScannerStatusChangeListener l = new FileManagerFace.ScannerStatusChangeListener() {
			public void onFileFound(int count, int localType) {
			}

			public void onStart(int localType) {
			}

			public void onStop(List<FileTypeGroup> filetypes, int localType) {
				stopped.add(localType);
			}

			public void onScanning(int localType) {
			}

			public void onCanceled() {
			}

			public void onCacheToDB(int localType, int count, List<XLFile> fileList) {
				counted.addAll(fileList); // as the home screen counts them
			}
		};
		FileManagerFace.getInstance().registerStatusListener(l);
		start.run();
		// Waits for onStop for this location only, since a stop for another location may also
		// arrive.
		assertTrue(Host.waitFor(() -> stopped.contains(location), 10000));
		FileManagerFace.getInstance().unregisterStatusListener(l);
	}

	@Test
	public void scanIndexesPhoneAndDiskMediaCountsThemAndGroupsPicturesByDayAndFolder() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		long now = System.currentTimeMillis();
		file(new File(sd, "DCIM/Camera"), "a.jpg", 20000, now);
		file(new File(sd, "DCIM/Camera"), "b.jpg", 20000, now - 1000);
		file(new File(sd, "Download"), "old.jpg", 20000, now - 3 * DAY);
		file(new File(sd, "Download"), "song.mp3", 200000, now);
		file(new File(sd, "Download"), "notes.txt", 10, now);
		StandInDevice device = Host.device();
		volume = new File(device.disk, "IndexDisk");
		file(new File(volume, "Video"), "v.mp4", 3000, now);
		file(new File(volume, "Image"), "p.jpg", 3000, now);

		scan(() -> FileManagerFace.getInstance().scan(FileManagerUtil.getAllSdcard(), true, true), 0);
		// Counted right after the phone scan, before the disk scan adds its own two files.
		assertEquals(5, counted.size()); // 3 pictures, a song, a text: each counted once
		// The disk scan needs the Wi-Fi mount mode and the device's host set, as a connection
		// would leave them.
		UDiskConfig.getInstance().setMoundMode(UDiskConfig.MOUNT_WIFI);
		BaseValue.Host = "http://" + device.address;
		scan(() -> FileManagerFace.getInstance().scanUdisk(true, true), 1);

		List<XLFile> pictures = load(new FileByTypeLoader(EFileCategoryType.E_PICTURE_CATEGORY), 0);
		assertEquals(3, pictures.size());
		assertEquals(1, ((List<?>) load(new FileByTypeLoader(EFileCategoryType.E_MUSIC_CATEGORY), 0)).size());
		assertEquals(1, ((List<?>) load(new FileByTypeLoader(EFileCategoryType.E_BOOK_CATEGORY), 0)).size());
		List<XLFile> diskVideos = load(new FileByTypeLoader(EFileCategoryType.E_VIDEO_CATEGORY), 1);
		// Disk entries keep their WebDAV path rather than a local one.
		assertTrue(diskVideos.stream().anyMatch(f -> f.mPath.equals("/webdav/IndexDisk/Video/v.mp4")));
		List<XLFile> diskPictures = load(new FileByTypeLoader(EFileCategoryType.E_PICTURE_CATEGORY), 1);
		assertTrue(diskPictures.stream().anyMatch(f -> f.mPath.equals("/webdav/IndexDisk/Image/p.jpg")));

		// Phone pictures grouped by day: a.jpg and b.jpg from now in one group, old.jpg from three
		// days back in another; the newest day comes first, and a.jpg, the newer of the two, leads
		// its group.
		List<ArrayList<XLFile>> days = load(new PictureLoader(), 0);
		assertEquals(2, days.size());
		assertEquals("a.jpg", days.get(0).get(0).getName());
		assertEquals("old.jpg", days.get(1).get(0).getName());
		// One row holding the two folder groups, Camera and Download, with Camera first.
		List<MulPictrueGroup> rows = load(new PictrueGroupLoader(), 0);
		assertEquals(1, rows.size());
		assertEquals(2, rows.get(0).PictrueGroupList.size());
		assertEquals("Camera", rows.get(0).PictrueGroupList.get(0).folderName);
	}

	@Test
	public void smallHiddenAndNoMediaFilesStayOutOfTheIndex() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		long now = System.currentTimeMillis();
		// Size limits as the asserts show them: a picture of 10240 bytes is indexed and one of
		// 10239 is not, and music of 102399 bytes is not.
		file(new File(sd, "Pics"), "big.jpg", 10240, now);
		file(new File(sd, "Pics"), "icon.jpg", 10239, now);
		// A name starting with a dot, and every file in a folder holding .nomedia, stay out of the
		// index.
		file(new File(sd, "Pics"), ".secret.jpg", 20000, now);
		file(new File(sd, "Hidden"), "h.jpg", 20000, now);
		file(new File(sd, "Hidden"), ".nomedia", 0, now);
		file(new File(sd, "Tunes"), "ring.mp3", 102399, now);

		scan(() -> FileManagerFace.getInstance().scan(FileManagerUtil.getAllSdcard(), true, true), 0);

		List<XLFile> pictures = load(new FileByTypeLoader(EFileCategoryType.E_PICTURE_CATEGORY), 0);
		assertEquals(1, pictures.size());
		assertEquals(new File(sd, "Pics/big.jpg").getPath(), pictures.get(0).mPath);
		assertEquals(0, ((List<?>) load(new FileByTypeLoader(EFileCategoryType.E_MUSIC_CATEGORY), 0)).size());
	}
}
