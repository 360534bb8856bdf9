/*
 * Runs backup jobs through their screens and the backup service against the device, and checks the
 * rules they rest on: where backups go, which disk is used and which media are skipped. connect
 * sets the shared connection state before each test: host, MAC, mount mode, storage list, phone
 * providers and the image loader; disconnect undoes it and wipes what the runs wrote on the disk
 * and the phone. A test saves the disk's backup setting, drives a screen or
 * BackupBroadcastReceiver to ask for a backup, then calls run, which starts the requested service
 * and waits for its worker thread to end.
 */
package com.ixtavex.hidisk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.ImageLoaderConfiguration;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.hidisk.PhoneProviders;
import com.dm.hidisk.R;
import com.dm.standin.StandInDevice;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.dir.BackupMediaImpl;
import com.ixtavex.hidisk.backup.main.BackupBroadcastReceiver;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.BakStorageInfo;
import com.ixtavex.hidisk.backup.model.MediaFolder;
import com.ixtavex.hidisk.backup.model.MyBoolean;
import com.ixtavex.hidisk.backup.tools.BackupFileListener;
import com.ixtavex.hidisk.backup.tools.GetBakLocationTools;
import com.ixtavex.hidisk.backup.tools.MediaSettingManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.ui.BackupContactsActivity;
import com.ixtavex.hidisk.ui.BackupContactsRecover;
import com.ixtavex.hidisk.ui.BackupContactsRecoverList;
import com.ixtavex.hidisk.ui.BackupMediaActivity;
import com.ixtavex.hidisk.ui.BackupMediaSettingActivity;
import com.ixtavex.hidisk.ui.BackupSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** Backup jobs from their screens with the stand-in device up, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * Media backups go to a folder named after the phone model under "Backup Folder" on UsbDisk1.
	 */
	private static final String FOLDER = "Backup Folder/" + Build.MODEL + "/";
	private StandInDevice device;
	/**
	 * The device's MAC, under which the backup settings of its disk are saved and read.
	 */
	private String mac;

	@Before
	public void connect() throws Exception {
		// Contacts permissions are granted before any screen starts, since the contacts tests read
		// and write them.
		Host.grant(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
		device = Host.device();
		BaseValue.Host = "http://" + device.address;
		// as UDiskMonitor does once the device answers: its MAC, Wi-Fi mount mode, its disks
		mac = device.settings.get("SSID").get("mac");
		StaticVariate.mac = mac;
		// Mount mode 1 is the Wi-Fi mount, the state a connection leaves behind.
		UDiskConfig.getInstance().setMoundMode(1);
		// Fills the application's storage list, which setting(...) reads to find the disk size.
		storage();
		PhoneProviders.install();
		// The image loader is set up before any screen starts and destroyed in disconnect, so no
		// instance carries over between tests.
		DMImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(Host.app()).build());
	}

	@After
	public void disconnect() throws IOException {
		DMImageLoader.getInstance().destroy();
		StaticVariate.mac = null;
		UDiskConfig.getInstance().setMoundMode(0);
		// The volume overrides that tests put are removed, so the next test sees the device's own
		// disks.
		device.settings.remove("Volume:UsbDisk1");
		device.settings.remove("Volume:UsbDisk2");
		// UsbDisk2 is removed outright, while UsbDisk1 keeps its folder and loses only its
		// contents.
		wipe(new File(device.disk, "UsbDisk2"));
		for (File f : new File(device.disk, "UsbDisk1").listFiles()) {
			wipe(f);
		}
		wipe(new File(StaticVariate.SDCARD_PATH));
	}

	@Test
	public void turningBackupOnForANewDiskMakesItsFolderSavesTheSettingAndStartsTheBackup() throws Exception {
		contact("Ada", "111");
		Host.serveBindings(BackupService.class);
		BackupSelectActivity screen = Robolectric.buildActivity(BackupSelectActivity.class).setup().get();
		Host.idle();
		View toMedia = screen.findViewById(R.id.cbv_bu_to_media);
		// The media entry stays hidden while the master switch is off.
		assertEquals(View.GONE, toMedia.getVisibility());
		toggle(screen, R.id.cbv_bu_main_onoff);
		// Turning backup on for a disk with no saved setting asks first; the right button
		// confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
		assertTrue(Host.waitFor(() -> toMedia.getVisibility() == View.VISIBLE, 10000));
		// Confirming creates the backup folder and saves the setting as on, for UsbDisk1 and this
		// model's folder.
		assertTrue(remote("Backup Folder").isDirectory());
		BakSetBean saved = setting();
		assertEquals(1, saved.autoBak);
		assertEquals("UsbDisk1", saved.diskName);
		assertEquals(Build.MODEL, saved.media_bak_folder);
		// the first backup runs: contacts are on for a new disk
		run();
		assertTrue(remote(".dmApp/ContactsBackup/desc.db").isFile());

		// Switching off saves autoBak 0 and hides the media entry again.
		toggle(screen, R.id.cbv_bu_main_onoff);
		assertEquals(0, setting().autoBak);
		assertEquals(View.GONE, toMedia.getVisibility());
	}

	@Test
	public void chosenAlbumsAreUploadedWithProgressAndOnlyNewFilesNextTime() throws Exception {
		// All kinds are off in the saved setting; the screen turns on pictures and videos below.
		setting(0, 0, 0, 0);
		File camera = new File(MediaSettingManager.DIRECTORY_CAMERA);
		media(camera, "a.jpg", 6000, true);
		File clip = media(sdcard("Movies/Clip"), "c.mp4", 7000, false);
		File trip = media(sdcard("Pictures/Trip"), "t.jpg", 6000, true);
		Host.serveBindings(BackupService.class);
		// Only the Clip album is chosen; Camera goes up without being chosen, while Trip is left
		// out.
		chooseAlbum("Clip");
		BackupMediaActivity screen = Robolectric.buildActivity(BackupMediaActivity.class).setup().get();
		Host.idle();
		tick(screen, R.id.cbv_onoff_select_pic);
		tick(screen, R.id.cbv_onoff_bu_select_video);
		toggle(screen, R.id.cbv_onoff_bu);
		run();
		assertTrue(remote(FOLDER + "DCIM/Camera/a.jpg").isFile());
		// Media outside Camera are kept under "sdcard" followed by their full phone path.
		assertTrue(remote(FOLDER + "sdcard" + clip.getPath()).isFile());
		assertFalse(remote(FOLDER + "sdcard" + trip.getPath()).exists());
		ProgressBar bar = screen.findViewById(R.id.pro_media_bak);
		// Max and progress are both 7000, the size of c.mp4 rather than the 13000 total, so the
		// bar follows one file at a time and ends on the clip; it is then hidden.
		assertEquals(7000, bar.getMax());
		assertEquals(7000, bar.getProgress());
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// the next run sends only the new photo, not the one sent before (gone from the disk since)
		remote(FOLDER + "DCIM/Camera/a.jpg").delete();
		media(camera, "b.jpg", 6500, true);
		// No album is ticked; pressing OK still starts the next backup.
		chooseAlbum(null);
		run();
		assertTrue(remote(FOLDER + "DCIM/Camera/b.jpg").isFile());
		// a.jpg is not sent again although it is gone from the disk, so what was sent is
		// remembered on the phone side.
		assertFalse(remote(FOLDER + "DCIM/Camera/a.jpg").exists());
	}

	@Test
	public void a4GiBFileIsSkippedOnFat32AndAFullDiskStopsWithItsWarning() throws Exception {
		// Pictures and videos on, the rest off.
		setting(0, 1, 1, 0);
		File camera = new File(MediaSettingManager.DIRECTORY_CAMERA);
		media(camera, "a.jpg", 6000, true);
		File big = media(camera, "big.mp4", 0, false);
		try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
			// A sparse file reported as 4 GiB, one byte past FAT32's largest file size, without
			// writing its data.
			sparse.setLength(4L << 30);
		}
		// The disk is FAT ("msdos") with 16 GiB free, so only the file size can cause the skip.
		device.settings.put("Volume:UsbDisk1", Map.of("fstype", "msdos", "free_byte", String.valueOf(16L << 30)));
		Host.serveBindings(BackupService.class);
		BackupMediaActivity screen = Robolectric.buildActivity(BackupMediaActivity.class).setup().get();
		Host.idle();
		toggle(screen, R.id.cbv_onoff_bu);
		run();
		assertTrue(remote(FOLDER + "DCIM/Camera/a.jpg").isFile());
		assertFalse(remote(FOLDER + "DCIM/Camera/big.mp4").exists());
		// The run ends with the large-file skip dialog, which lists the skipped path.
		assertEquals(screen.getString(R.string.DM_Backup_Remind_To_Large_Skip), dialogText(R.id.dialog_msg_first));
		assertTrue(dialogText(R.id.dialog_msg).contains(big.getPath()));

		// an ext4 disk next: the large file is sent (to its _temp name; stopped once its bytes arrive)
		device.settings.put("Volume:UsbDisk1", Map.of("fstype", "ext4", "free_byte", String.valueOf(16L << 30)));
		// The same run on ext4 sends the file, under a name with "_temp" before its extension; the
		// stop broadcast ends it once bytes arrive, and run waits for the worker to exit.
		BackupBroadcastReceiver.startBackup(screen);
		Host.startServices();
		assertTrue(Host.waitFor(() -> remote(FOLDER + "DCIM/Camera/big_temp.mp4").length() > 0, 10000));
		screen.sendBroadcast(new Intent(BackupService.ACTION_STOP_BACKUP));
		run();

		// a full disk: nothing more is sent
		big.delete();
		// No free bytes: the run stops with the no-space warning and sends nothing.
		device.settings.put("Volume:UsbDisk1", Map.of("free_byte", "0"));
		media(camera, "b.jpg", 6000, true);
		BackupBroadcastReceiver.startBackup(screen);
		run();
		assertFalse(remote(FOLDER + "DCIM/Camera/b.jpg").exists());
		assertEquals(screen.getString(R.string.DM_Backup_Remind_No_Space_Stop), dialogText(R.id.dialog_msg));
	}

	@Test
	public void switchingBackupOffWhileTheMediaStepChecksTheDiskGivesNoNoSpaceWarning() throws Exception {
		setting(0, 1, 0, 1);
		media(new File(MediaSettingManager.DIRECTORY_CAMERA), "a.jpg", 6000, true);
		Host.serveBindings(BackupService.class);
		BackupSelectActivity screen = Robolectric.buildActivity(BackupSelectActivity.class).setup().get();
		Host.idle();
		// The switch goes off while the media step waits to start, so the run ends without sending
		// a.jpg or showing a dialog.
		switchOffIn(screen, "backup");
		run();
		assertFalse(remote(FOLDER + "DCIM/Camera/a.jpg").exists());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void contactsAreBackedUpToTheDiskAndTheRecordShown() throws Exception {
		contact("Ada", "111");
		contact("Bob", "222");
		setting(0, 0, 0, 0);
		Host.serveBindings(BackupService.class);
		BackupContactsActivity screen = Robolectric.buildActivity(BackupContactsActivity.class).setup().get();
		Host.idle();
		TextView up = screen.findViewById(R.id.tv_c_below_text_up);
		// Before any backup the screen asks for contacts backup to be turned on.
		assertEquals(screen.getString(R.string.DM_Disk_Backup_Phone_C_Should_Open_Bak), up.getText().toString());
		toggle(screen, R.id.cbv_onoff_bu_contacts);
		assertEquals(1, setting().bakContacts);
		run();
		assertTrue(remote(".dmApp/ContactsBackup/desc.db").isFile());
		// One backup leaves one file in the data folder next to desc.db.
		assertEquals(1, remote(".dmApp/ContactsBackup/data").list().length);
		TextView last = screen.findViewById(R.id.tv_c_last_bak_time);
		assertEquals(View.VISIBLE, last.getVisibility());
		// After the run the screen shows the last backup's count and the phone's count, 2 each.
		assertEquals(String.format(screen.getString(R.string.DM_Disk_Backup_Last_Bak_C_Num), "2"), up.getText().toString());
		TextView phone = screen.findViewById(R.id.tv_c_below_text_down);
		assertEquals(String.format(screen.getString(R.string.DM_Disk_Backup_Phone_C_Num), "2"), phone.getText().toString());
	}

	@Test
	public void switchingBackupOffStopsARunningContactsBackup() throws Exception {
		contact("Ada", "111");
		setting(1, 0, 0, 0);
		Host.serveBindings(BackupService.class);
		BackupSelectActivity screen = Robolectric.buildActivity(BackupSelectActivity.class).setup().get();
		Host.idle();
		// Switched off while the contacts step waits to start, so neither desc.db nor the data
		// folder is made.
		switchOffIn(screen, "doBackup");
		run();
		assertFalse(remote(".dmApp/ContactsBackup/desc.db").exists());
		assertFalse(remote(".dmApp/ContactsBackup/data").exists());
	}

	@Test
	public void aBackupOnTheDiskIsListedAndRestoringItBringsItsContactsBack() throws Exception {
		contact("Ada", "111");
		contact("Bob", "222");
		setting(1, 0, 0, 0);
		Host.serveBindings(BackupService.class);
		BackupBroadcastReceiver.startBackup(Host.app());
		run();
		// All raw contacts are deleted, so the restore has to bring both back.
		Host.app().getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		assertEquals(0, contacts());

		BackupContactsRecoverList list = Robolectric.buildActivity(BackupContactsRecoverList.class).setup().get();
		ListView rows = list.findViewById(R.id.lvHistoryMainList);
		// Two rows are expected after one backup; position 1 opens the restore screen with KEY_NUM
		// "2", the two contacts backed up.
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("2", open.getStringExtra(BackupContactsRecover.KEY_NUM));
		BackupContactsRecover recover = Robolectric.buildActivity(BackupContactsRecover.class, open).setup().get();
		Host.idle();
		// a backup while the screen is open: its progress is not a restore
		BackupBroadcastReceiver.startBackup(Host.app());
		run();
		assertNull(ShadowToast.getTextOfLatestToast());
		recover.findViewById(R.id.btn_recover).performClick();
		assertTrue(Host.waitFor(() -> recover.getString(R.string.DM_Backup_Remind_Success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(2, contacts());
	}

	@Test
	public void restoringABackupBringsBackBothContactsOfTheSameName() throws Exception {
		contact("Ada", "111");
		// Two contacts share a name; the restore must keep both rather than merge them.
		contact("Ada", "222");
		setting(1, 0, 0, 0);
		Host.serveBindings(BackupService.class);
		BackupBroadcastReceiver.startBackup(Host.app());
		run();
		Host.app().getContentResolver().delete(RawContacts.CONTENT_URI, null, null);

		BackupContactsRecoverList list = Robolectric.buildActivity(BackupContactsRecoverList.class).setup().get();
		ListView rows = list.findViewById(R.id.lvHistoryMainList);
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
		rows.performItemClick(null, 1, 1);
		BackupContactsRecover recover = Robolectric.buildActivity(BackupContactsRecover.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		Host.idle();
		recover.findViewById(R.id.btn_recover).performClick();
		assertTrue(Host.waitFor(() -> recover.getString(R.string.DM_Backup_Remind_Success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// numbers() sorts by number, so the order is fixed.
		assertEquals(List.of("111", "222"), numbers());
	}

	@Test
	public void backupLocationRules() throws Exception {
		// this phone's folder is named after its model; a name taken by another phone gets the next number
		assertEquals(Build.MODEL, GetBakLocationTools.getNewMediaBakFolder("UsbDisk1"));
		assertTrue(remote("Backup Folder").isDirectory());
		remote(FOLDER).mkdir();
		// The plain model name is taken, so "(1)" follows; with "(3)" present the next is "(4)",
		// one past the highest number found.
		assertEquals(Build.MODEL + "(1)", GetBakLocationTools.getNewMediaBakFolder("UsbDisk1"));
		remote("Backup Folder/" + Build.MODEL + "(3)").mkdir();
		assertEquals(Build.MODEL + "(4)", GetBakLocationTools.getNewMediaBakFolder("UsbDisk1"));
		remote("Backup Folder/" + Build.MODEL + "(old)").mkdir(); // a name that ends in no number counts as 0
		assertEquals(Build.MODEL + "(4)", GetBakLocationTools.getNewMediaBakFolder("UsbDisk1"));

		// the saved disk is kept while the device lists it by both name and size
		setting(0, 0, 0, 0);
		MyBoolean changed = new MyBoolean();
		assertEquals("UsbDisk1", GetBakLocationTools.getBakDiskName(changed));
		assertFalse(changed.value);
		// another disk in its place: the largest one is taken and saved
		device.settings.put("Volume:UsbDisk1", Map.of("total_byte", "100000"));
		device.settings.put("Volume:UsbDisk2", Map.of("total_byte", "200000"));
		new File(device.disk, "UsbDisk2").mkdir();
		// The storage list is read again so the new sizes are seen.
		storage();
		assertEquals("UsbDisk2", GetBakLocationTools.getBakDiskName(changed));
		assertTrue(changed.value);
		assertEquals("UsbDisk2", setting().diskName);
	}

	@Test
	public void mediaSkippingRules() throws Exception {
		// Pictures on and videos off, so clip.mp4 is skipped.
		setting(0, 1, 0, 1);
		File camera = new File(MediaSettingManager.DIRECTORY_CAMERA);
		media(camera, "small.jpg", 5000, true);
		File odd = media(camera, "a:b.jpg", 6000, true);
		media(camera, "clip.mp4", 6000, false);
		media(camera, "done.jpg", 6000, true);
		media(camera, "new.jpg", 6000, true);
		remote(FOLDER + "DCIM/Camera").mkdirs();
		// done.jpg already exists on the disk with three bytes; the asserts below show it is
		// neither sent again nor overwritten.
		Files.write(remote(FOLDER + "DCIM/Camera/done.jpg").toPath(), "old".getBytes());
		List<String> special = new ArrayList<>();
		BackupMediaImpl media = new BackupMediaImpl(Host.app());
		media.setBackupFileListener(new BackupFileListener() {
			@Override
			public void onProgress(long p, long max, int current, long totalP, long totalMax, int total, String path) {
			}

			@Override
			public void onCompleted(boolean ok, int code, String message, List<String> moreThan4G, List<String> symbols) {
				if (symbols != null) {
					special.addAll(symbols);
				}
			}
		});
		// small.jpg at 5000 bytes and a:b.jpg are not sent, and the name with a ':' is reported
		// through the symbols list; only new.jpg is sent.
		assertEquals(10, media.backup());
		assertEquals(List.of("done.jpg", "new.jpg"), List.of(remote(FOLDER + "DCIM/Camera").list()).stream().sorted().toList());
		assertEquals(3, remote(FOLDER + "DCIM/Camera/done.jpg").length());
		assertEquals(List.of(odd.getPath()), special);
		// nothing new: nothing to do
		odd.delete();
		// With the odd file gone there is nothing left to send, and backup answers 11 instead of
		// 10.
		assertEquals(11, media.backup());
	}

	// ---- the phone, the disk and the screens

	private void storage() throws InterruptedException {
		// Cleared first, so the wait below sees the list from this request and not an older one.
		BrothersApplication.bakStorageList = null;
		UDiskConfig.getInstance().asynGetUdiskSpace(null);
		assertTrue(Host.waitFor(() -> BrothersApplication.bakStorageList != null, 10000));
	}

	/**
	 * Paths on the disk's UsbDisk1 volume, as its files lie in the device's folder.
	 */
	private File remote(String path) {
		return new File(device.disk, "UsbDisk1/" + path);
	}

	private static File sdcard(String path) {
		return new File(StaticVariate.SDCARD_PATH, path);
	}

	/**
	 * Opens and closes its own database manager, so nothing is left open across calls.
	 */
	private BakSetBean setting() throws IOException {
		BakSetDBManager db = new BakSetDBManager(Host.app());
		try {
			return db.getDiskBakSetting(mac);
		} finally {
			db.closeDB();
		}
	}

	/** The disk's saved backup settings, as turning backup on for it leaves them. */
	private void setting(int contacts, int image, int video, int media) throws IOException {
		String size = null;
		for (BakStorageInfo s : BrothersApplication.bakStorageList) {
			// The last UsbDisk1 entry wins; size stays null if the list has none.
			size = s.storageName.equals("UsbDisk1") ? s.storageByte : size;
		}
		BakSetDBManager db = new BakSetDBManager(Host.app());
		// Backup is saved as on (the 1 after the MAC), for UsbDisk1 and this model's folder, with
		// the disk size found above.
		db.addDiskSetting(new BakSetBean(mac, 1, contacts, image, video, "UsbDisk1", Build.MODEL, size, media, 0));
		db.closeDB();
	}

	/** A photo or video of the given size in the folder, with its MediaStore row. */
	private static File media(File dir, String name, int size, boolean photo) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.DATA, f.getPath());
		// The bucket id is the hash of the lowercased folder path, so files in one folder share an
		// album.
		row.put(MediaStore.MediaColumns.BUCKET_ID, dir.getPath().toLowerCase().hashCode());
		row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
		row.put(MediaStore.MediaColumns.SIZE, size);
		// Only videos get a duration; photos keep it null.
		row.put(MediaStore.MediaColumns.DURATION, photo ? null : 1000);
		Host.app().getContentResolver().insert(photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		return f;
	}

	private static void contact(String name, String phone) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// The name and phone rows refer back to the raw contact made by the first operation (index
		// 0), so the batch makes one contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).build());
		Host.app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static int contacts() {
		try (android.database.Cursor c = Host.app().getContentResolver().query(Data.CONTENT_URI, null,
				Data.MIMETYPE + "=?", new String[] { StructuredName.CONTENT_ITEM_TYPE }, null)) {
			return c.getCount();
		}
	}

	private static List<String> numbers() {
		List<String> all = new ArrayList<>();
		try (android.database.Cursor c = Host.app().getContentResolver().query(Data.CONTENT_URI, new String[] { Phone.NUMBER },
				Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, Phone.NUMBER)) {
			while (c.moveToNext()) {
				all.add(c.getString(0));
			}
		}
		return all;
	}

	/** Ticks the album with this name (if given) on the album screen, then its OK, which starts a backup. */
	private static void chooseAlbum(String name) throws InterruptedException {
		BackupMediaSettingActivity albums = Robolectric.buildActivity(BackupMediaSettingActivity.class).setup().get();
		GridView grid = albums.findViewById(R.id.gv_media_setting);
		// The album grid is filled in the background, so its adapter is awaited before any item is
		// read.
		assertTrue(Host.waitFor(() -> grid.getAdapter() != null, 10000));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((MediaFolder) grid.getAdapter().getItem(i)).getFolderName().equals(name)) {
				// Clicks the item view that getView returns for a matching album; with a null name
				// nothing matches.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.mrl_media_set_item).performClick();
			}
		}
		albums.findViewById(R.id.btn_media_set_below).performClick();
		// OK closes the album screen.
		assertTrue(albums.isFinishing());
	}

	private static void toggle(Activity screen, int button) {
		screen.findViewById(button).findViewById(R.id.ib_toogle).performClick();
	}

	private static void tick(Activity screen, int button) {
		screen.findViewById(button).findViewById(R.id.ib_checkbox).performClick();
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Starts a backup and turns the master switch off while the run waits in the step's method
	 * (doBackup: contacts, backup: media) for the application's lock, which this holds meanwhile;
	 * the switch's stop runs on a thread of its own, which this waits for.
	 */
	private static void switchOffIn(Activity screen, String step) throws Exception {
		// Holding the application's monitor keeps the backup thread blocked at the start of the
		// step's method until the switch has been turned off.
		synchronized (BrothersApplication.getInstance()) {
			BackupBroadcastReceiver.startBackup(screen);
			Host.startServices();
			// Waits for a thread that is BLOCKED with the named method at the top of its stack,
			// i.e. waiting on the lock held here.
			assertTrue(Host.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getValue().length > 0
					&& t.getKey().getState() == Thread.State.BLOCKED && t.getValue()[0].getMethodName().equals(step)), 10000));
			// Threads present before the toggle; any new one is taken to be the stop thread and
			// joined for up to ten seconds.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			toggle(screen, R.id.cbv_bu_main_onoff);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t)) {
					t.join(10000);
				}
			}
		}
	}

	/** Has Android start the service asked for (the bound one) and waits for its run to end. */
	private static void run() throws Exception {
		Host.startServices();
		// The run is over when no thread of class BackupService$BUThread is left; the wait allows
		// twenty seconds.
		assertTrue(Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("BackupService$BUThread")), 20000));
	}

	private static void wipe(File f) throws IOException {
		if (f.exists()) {
			try (Stream<java.nio.file.Path> all = Files.walk(f.toPath())) {
				// Deepest paths first, so each folder is empty when it is deleted; the stream is
				// closed by try-with-resources.
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
