/*
 * Tests copy, move, delete and rename from MainTabsPager between phone storage and the test
 * device's UsbDisk1, including the prompts the service raises. setUp mounts the disk and waits for
 * the disk space query and the first disk name, as the home screen does. operate drives the UI to
 * select files and start an operation, and finish starts services so the queued work runs. The
 * tests then wait on toasts, dialog text, file sizes, or FileOperationService.selectedList
 * becoming null. prompt and answer find a same-name dialog by its message and answer it.
 */
package com.ixtavex.hidisk.ui;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationService;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.ui.dialog.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.ixtavex.hidisk.ui.BrowseTest.open;
import static com.ixtavex.hidisk.ui.BrowseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Copy, move, delete and rename from MainTabsPager, with the prompts the service raises. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {
	private File sd;
	private File disk;
	/**
	 * Localised name of the image category folder on the disk. Images copied from the phone are
	 * expected under disk/image, for example disk/image/sea.jpg.
	 */
	private String image;

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		disk = new File(Host.device().disk, "UsbDisk1");
		image = Host.app().getString(R.string.DM_File_Manager_Image);
		BrowseTest.mountDisk();
		// A one-element array lets the callback lambda set the flag.
		boolean[] got = { false };
		UDiskConfig.getInstance().asynGetUdiskSpace(info -> got[0] = true); // as the home screen asks
		// Both conditions must hold: the space callback has fired and a first disk name is known.
		assertTrue(Host.waitFor(() -> got[0] && UDiskConfig.getInstance().getFirstDiskNameFromWebdav() != null, 5000));
	}

	@After
	public void tearDown() {
		// A throwaway instance exists only to run BrowseTest's reset of the shared singletons.
		new BrowseTest().tearDown();
	}

	/**
	 * Creates any missing parent folders, writes size zero bytes and returns the file.
	 */
	static File file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/** Opens the folder path in the all-files tab, selects the names and taps the operation. */
	private MainTabsPager operate(int location, String[] path, int op, String... names) throws Exception {
		// Tab 4 is the all-files tab; location 0 is the phone and 1 the disk, as the tests use
		// them.
		MainTabsPager a = open(4, location);
		FileManagerDirView dir = (FileManagerDirView) a.findViewById(R.id.lv_file_list);
		for (String folder : path) {
			tap(dir, folder);
		}
		// Edit mode is entered first so the following taps select names instead of opening them.
		a.findViewById(R.id.action_edit).performClick();
		for (String name : names) {
			tap(dir, name);
		}
		a.findViewById(op).performClick();
		Host.idle();
		return a;
	}

	private static void finish() throws Exception {
		// The operations run only once services are started here, so each test calls this before
		// waiting on an outcome.
		Host.startServices();
	}

	/** The same-name prompt shown about one of the files, once it shows. */
	private static Dialog prompt(String... names) throws InterruptedException {
		Dialog[] found = { null };
		// Scans every shown dialog on each poll, and the last match wins. The wait lasts up to
		// 5000 ms, and a timeout fails the assertion, so null is never returned.
		assertTrue(Host.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				for (String name : names) {
					if (d.isShowing() && asks(d, name)) {
						found[0] = d;
					}
				}
			}
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	private static boolean asks(Dialog d, String name) {
		// The message must be the same-file text followed directly by the name, for example that
		// text plus "a.jpg".
		return (Host.app().getString(R.string.DM_Task_Same_File) + name).equals(message(d));
	}

	private static String message(Dialog d) {
		View msg = d.findViewById(R.id.dialog_msg);
		// Returns null for a dialog with no message view or a non-text one, so asks is false for
		// it.
		return msg instanceof TextView ? ((TextView) msg).getText().toString() : null;
	}

	/** Answers it: rename (left) or skip (right), maybe for all that follow; returns it. */
	private static Dialog answer(int button, boolean remember, String... names) throws InterruptedException {
		Dialog d = prompt(names);
		((CheckBox) d.findViewById(R.id.dialog_check)).setChecked(remember);
		d.findViewById(button).performClick();
		return d;
	}

	private static boolean toasted(int text) {
		// Only the latest toast is compared, so an earlier matching toast does not count.
		return Host.app().getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyMoveDeleteAndRenameBetweenPhoneAndDisk() throws Exception {
		String[] pics = { sd.getName(), "Pics" };
		file(new File(sd, "Pics"), "sea.jpg", 30000);
		operate(0, pics, R.id.op_copy, "sea.jpg");
		finish();
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_Fileexplore_Operation_Copy_Success), 10000));
		// The 30000-byte file copied from the phone lands in the disk's image folder.
		assertEquals(30000, new File(disk, image + "/sea.jpg").length());

		operate(1, new String[] { "UsbDisk1", image }, R.id.op_copy, "sea.jpg");
		finish();
		// Copying back from the disk puts it in the phone's image category folder.
		assertTrue(Host.waitFor(() -> new File(sd, image + "/sea.jpg").length() == 30000, 10000));

		file(new File(sd, "Pics"), "sky.jpg", 40000);
		operate(0, pics, R.id.op_move, "sky.jpg");
		finish();
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_Fileexplore_Operation_Move_Success), 10000));
		assertTrue(new File(disk, image + "/sky.jpg").exists());
		// A move leaves no copy at the source.
		assertFalse(new File(sd, "Pics/sky.jpg").exists());

		operate(1, new String[] { "UsbDisk1", image }, R.id.op_delete, "sky.jpg");
		// The right button of the delete prompt confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		finish();
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_Remind_Operate_DeleteSuccess), 10000));
		assertFalse(new File(disk, image + "/sky.jpg").exists());

		MainTabsPager a = open(4, 1);
		FileManagerDirView dir = (FileManagerDirView) a.findViewById(R.id.lv_file_list);
		tap(dir, "UsbDisk1");
		tap(dir, image);
		assertTrue(Host.waitFor(() -> BrowseTest.index(dir, "sea.jpg") >= 0, 5000));
		// The rename goes through the activity method rather than a button.
		a.doFileRenameOperation(3, Collections.singletonList(dir.getData().get(BrowseTest.index(dir, "sea.jpg"))), "bay.jpg");
		finish();
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_More_Rename_Updata_Success), 10000));
		assertTrue(new File(disk, image + "/bay.jpg").exists());
		assertFalse(new File(disk, image + "/sea.jpg").exists());
	}

	@Test
	public void aSameNameIsRenamedOrSkippedAndARememberedAnswerIsNotAskedAgain() throws Exception {
		String[] pics = { sd.getName(), "Same" };
		file(new File(sd, "Same"), "a.jpg", 20000);
		file(new File(sd, "Same"), "b.jpg", 20000);
		file(new File(disk, image), "a.jpg", 10);
		// The 10-byte files already on the disk show by their size whether they were overwritten.
		file(new File(disk, image), "b.jpg", 10);

		operate(0, pics, R.id.op_copy, "a.jpg");
		finish();
		answer(R.id.dialog_btn_left, false, "a.jpg"); // rename
		// Answering rename stores the new copy as a(1).jpg and keeps the old 10-byte a.jpg.
		assertTrue(Host.waitFor(() -> new File(disk, image + "/a(1).jpg").length() == 20000, 10000));
		assertEquals(10, new File(disk, image + "/a.jpg").length());

		// Counts dialogs already shown, so the check below looks only at dialogs from this copy.
		int shown = ShadowDialog.getShownDialogs().size();
		operate(0, pics, R.id.op_copy, "a.jpg", "b.jpg");
		finish();
		// Either file may be asked about first. This skips it and remembers the answer for the
		// rest.
		Dialog first = answer(R.id.dialog_btn_right, true, "a.jpg", "b.jpg"); // skip, and the rest too
		// selectedList becoming null marks the end of the operation.
		assertTrue(Host.waitFor(() -> FileOperationService.selectedList == null, 10000));
		String other = asks(first, "a.jpg") ? "b.jpg" : "a.jpg";
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			// The file not asked about first must not get its own prompt.
			assertFalse(other, asks(d, other)); // not asked again
		}
		assertEquals(10, new File(disk, image + "/a.jpg").length());
		assertEquals(10, new File(disk, image + "/b.jpg").length());
		// No b(1).jpg means b.jpg was skipped, not renamed.
		assertFalse(new File(disk, image + "/b(1).jpg").exists());
	}

	@Test
	public void namesWithSpecialSymbolsAndCancelStopTheCopy() throws Exception {
		file(new File(sd, "Odd"), "what?.jpg", 20000);
		operate(0, new String[] { sd.getName(), "Odd" }, R.id.op_copy, "what?.jpg");
		finish();
		// A name containing '?' makes the copy fail with the copy-fail toast.
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_Fileexplore_Operation_Copy_Fail), 10000));
		assertFalse(new File(disk, image + "/what?.jpg").exists());

		file(new File(sd, "Stop"), "c.jpg", 20000);
		file(new File(disk, image), "c.jpg", 10);
		operate(0, new String[] { sd.getName(), "Stop" }, R.id.op_copy, "c.jpg");
		finish();
		prompt("c.jpg"); // left unanswered: the copy waits on it
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				// Cancels from the progress dialog while the same-name prompt is still waiting.
				d.findViewById(R.id.dialog_btn_left).performClick(); // Cancel
			}
		}
		assertTrue(Host.waitFor(() -> toasted(R.string.DM_Fileexplore_Operation_Copy_File_Stop), 10000));
		// The old 10-byte c.jpg is left as it was.
		assertEquals(10, new File(disk, image + "/c.jpg").length());
	}

	@Test
	public void aFolderGoesToTheOtherCategoryWithItsTreeAndNothingSelectedIsRefused() throws Exception {
		file(new File(sd, "Trip/day1"), "m.jpg", 20000);
		file(new File(sd, "Trip"), "notes.txt", 100);
		operate(0, new String[] { sd.getName() }, R.id.op_copy, "Trip");
		finish();
		assertTrue(Host.waitFor(() -> FileOperationService.selectedList == null, 10000));
		String other = Host.app().getString(R.string.DM_File_Manager_Document);
		// A folder goes to the Document category folder, keeping its subfolders and files.
		assertEquals(20000, new File(disk, other + "/Trip/day1/m.jpg").length());
		assertEquals(100, new File(disk, other + "/Trip/notes.txt").length());

		operate(0, new String[] { sd.getName() }, R.id.op_copy);
		// With nothing selected, the refusal toast is checked right away, without starting
		// services.
		assertTrue(toasted(R.string.DM_FileOP_Warn_Select_File));
	}

	@Test
	public void onAFat32DiskA4GiBFileIsSkippedWithItsWarningAndAReadOnlyDiskIsRefused() throws Exception {
		// Per-volume settings for UsbDisk1 are created if absent and removed in finally so other
		// tests see the defaults.
		Map<String, String> vol = Host.device().settings.computeIfAbsent("Volume:UsbDisk1", k -> new ConcurrentHashMap<>());
		try {
			vol.put("fstype", "msdos");
			// 16L << 30 is 17179869184 bytes (16 GiB) total, and 8 GiB is free, so free space is
			// not why the copy is refused.
			vol.put("total_byte", String.valueOf(16L << 30));
			vol.put("free_byte", String.valueOf(8L << 30));
			File big = new File(sd, "Big/film.mkv");
			big.getParentFile().mkdirs();
			try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
				// 4L << 30 is 4294967296 bytes, one more than the largest file FAT32 can hold.
				f.setLength(4L << 30); // sparse: no space taken
			}
			operate(0, new String[] { sd.getName(), "Big" }, R.id.op_copy, "film.mkv");
			finish();
			String warning = Host.app().getString(R.string.DM_Remind_Operate_Upload_Failed_Fat32, "film.mkv");
			assertTrue(Host.waitFor(() -> warning.equals(message(ShadowDialog.getLatestDialog())), 10000));
			// Dismisses the FAT32 warning with its left button.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
			assertTrue(Host.waitFor(() -> FileOperationService.selectedList == null, 10000));
			// Walks the whole disk tree to show the file was not written anywhere.
			assertFalse(Files.walk(disk.toPath()).anyMatch(p -> p.endsWith("film.mkv")));

			vol.put("rw", "ro");
			// Marks the volume read-only, then runs setUp again so the storage list picks up the
			// change.
			setUp(); // the storage list again, as the home screen refreshes it
			file(new File(sd, "Big"), "small.jpg", 20000);
			operate(0, new String[] { sd.getName(), "Big" }, R.id.op_copy, "small.jpg");
			finish();
			// The read-only refusal toast is checked right after finish, with no wait.
			assertTrue(toasted(R.string.DM_Read_Only_Operater_Remind));
			assertFalse(Files.walk(disk.toPath()).anyMatch(p -> p.endsWith("small.jpg")));
		} finally {
			Host.device().settings.remove("Volume:UsbDisk1");
		}
	}
}
