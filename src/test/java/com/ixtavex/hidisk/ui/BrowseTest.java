/*
 * Tests browsing in MainTabsPager and provides static helpers that FileOperationTest reuses. start
 * and open set up the image loader as the home screen does and serve FileOperationService
 * bindings, then build the activity with tab and location extras. mountDisk switches UDiskConfig
 * to WiFi mount mode and points BaseValue.Host at the test device. tap and index find a name in a
 * FileManagerDirView's data, and shows searches a visible view tree for exact text. tearDown
 * resets those singletons so state does not leak between tests.
 */
package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationService;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.UDiskMonitor;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DMImageLoaderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing from MainTabsPager, started as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Resets the mount mode, the host URL and the image loader. FileOperationTest also calls this
	 * for its own cleanup.
	 */
	@After
	public void tearDown() {
		UDiskConfig.getInstance().setMoundMode(UDiskConfig.MOUNT_NONE);
		BaseValue.Host = "";
		if (DMImageLoader.getInstance().isInited()) {
			DMImageLoader.getInstance().destroy();
		}
	}

	/** MainTabsPager on a tab (MESSAGE) at a location, with the home screen's image loader. */
	public static MainTabsPager open(int tab, int location) {
		// Only the activity is returned; the controller is dropped, so activities opened this way
		// are never destroyed.
		return start(tab, location).get();
	}

	/** As open, through the controller that can destroy it. */
	static ActivityController<MainTabsPager> start(int tab, int location) {
		// The image loader is initialised from a throwaway Activity before MainTabsPager is built.
		DMImageLoaderTest.initAsHomeScreen(Robolectric.setupActivity(Activity.class));
		// Set up before the activity is built, so a bind made while it starts can be served.
		Host.serveBindings(FileOperationService.class);
		Intent start = new Intent(Host.app(), MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, tab)
				.putExtra(MainTabsPager.EXTRA_LOCATION, location);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainTabsPager.class, start).setup();
	}

	public static void mountDisk() throws Exception {
		UDiskConfig.getInstance().setMoundMode(UDiskConfig.MOUNT_WIFI);
		BaseValue.Host = "http://" + Host.device().address;
	}

	/** Waits for the all-files list to hold the name, then taps it. */
	public static void tap(FileManagerDirView dir, String name) throws InterruptedException {
		// The list loads asynchronously, so this waits up to 5000 ms. The name is used as the
		// failure message.
		assertTrue(name, Host.waitFor(() -> index(dir, name) >= 0, 5000));
		ListView list = dir.getListView();
		// The index is looked up again because the wait keeps only a boolean result.
		int at = index(dir, name);
		// No item view is passed; the position doubles as the id.
		list.performItemClick(null, at, at);
		Host.idle();
	}

	static int index(FileManagerDirView dir, String name) {
		List<XLFile> data = dir.getData();
		// A null list counts as empty. The method returns -1 both when the list is not loaded yet
		// and when the name is absent.
		for (int i = 0; data != null && i < data.size(); i++) {
			if (name.equals(data.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	static boolean shows(View v, String text) {
		// A hidden view hides its whole subtree. Recursion starts at the given root, so text under
		// any invisible ancestor does not count.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Matches only when the full text of a TextView equals the given text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// The instanceof check in the loop condition makes a plain view skip the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void foldersOpenAndGoBackOnPhoneAndDiskTabsListTheIndexAndNoDiskShowsItsView() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "DCIM/Camera").mkdirs();
		new File(sd, "Movies").mkdirs();
		Files.write(new File(sd, "Movies/clip.mp4").toPath(), new byte[100]);
		// Indexes the new files, then waits until FileManagerFace stops running so the tabs list
		// the fresh index.
		Util.scanAllFile();
		assertTrue(Host.waitFor(() -> !FileManagerFace.getInstance().isRunning(), 5000));

		MainTabsPager phone = open(4, 0);
		FileManagerDirView dir = (FileManagerDirView) phone.findViewById(R.id.lv_file_list);
		// Opens the storage root by its directory name, then DCIM.
		tap(dir, sd.getName());
		tap(dir, "DCIM");
		assertTrue(Host.waitFor(() -> index(dir, "Camera") >= 0, 5000));
		FolderSelector path = (FolderSelector) phone.findViewById(R.id.et_navigate);
		assertTrue(shows(path, "DCIM"));
		((ViewGroup) path.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(Host.waitFor(() -> index(dir, sd.getName()) >= 0, 5000));

		// Tab 1 is expected to show the indexed clip.mp4.
		phone = open(1, 0);
		View videos = phone.findViewById(R.id.tab_pager);
		assertTrue(Host.waitFor(() -> shows(videos, "clip.mp4"), 5000));

		mountDisk();
		MainTabsPager disk = open(4, 1);
		FileManagerDirView diskDir = (FileManagerDirView) disk.findViewById(R.id.lv_file_list);
		// The folder is created after the screen opens; it appears once UsbDisk1 is tapped and
		// listed.
		new File(Host.device().disk, "UsbDisk1/Trip").mkdirs();
		tap(diskDir, "UsbDisk1");
		assertTrue(Host.waitFor(() -> index(diskDir, "Trip") >= 0, 5000));
		// Entries listed from the disk carry mLocation 1, the same value passed to open.
		assertEquals(1, diskDir.getData().get(index(diskDir, "Trip")).mLocation);

		UDiskConfig.getInstance().setMoundMode(UDiskConfig.MOUNT_NONE);
		MainTabsPager none = open(4, 1);
		// With no mount mode, the disk location shows the no-disk view.
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_udsik_view).getVisibility());
	}

	@Test
	public void aClosedTabsScreenStopsListeningForTheMountMode() {
		ActivityController<MainTabsPager> tabs = start(4, 0);
		// Reads the monitor's private listener map by reflection and counts it while the screen is
		// still open.
		Map<Long, ?> listeners = ReflectionHelpers.getField(UDiskMonitor.getInstance(), "mListenerMap");
		int open = listeners.size();
		tabs.destroy();
		// Destroying the screen must remove exactly one listener.
		assertEquals(open - 1, listeners.size());
	}

	@Test
	public void diskTabListsTheFreshIndexOnceScanAgainEnds() throws Exception {
		mountDisk();
		// s1.mp3 is written before the first scan, so it is in the first index.
		Files.write(new File(Host.device().disk, "UsbDisk1/s1.mp3").toPath(), new byte[100]);
		Util.scanAllFile();
		assertTrue(Host.waitFor(() -> !FileManagerFace.getInstance().isRunning(), 10000));
		MainTabsPager disk = open(2, 1);
		View music = disk.findViewById(R.id.tab_pager);
		assertTrue(Host.waitFor(() -> shows(music, "s1.mp3"), 5000));

		// s2.mp3 is written after that scan, so it can only appear after the refresh finishes.
		Files.write(new File(Host.device().disk, "UsbDisk1/s2.mp3").toPath(), new byte[100]);
		disk.findViewById(R.id.iv_refresh).performClick();
		// Confirms the refresh prompt with its left button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
		assertTrue(Host.waitFor(() -> !FileManagerFace.getInstance().isRunning(), 10000));
		assertTrue("s1.mp3 and s2.mp3 listed", Host.waitFor(() -> shows(music, "s1.mp3") && shows(music, "s2.mp3"), 5000));
	}
}
