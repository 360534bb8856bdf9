/*
 * Drives the text reader activity under Robolectric and checks what it shows against the page list
 * it stores for each file. The path to open goes in the "filePath" extra, either a local path or
 * an encoded WebDAV URL. open builds the activity through setup and keeps its controller in
 * reader, so every open must be followed by close before the next one. Paging and background
 * loading are polled with await, which runs pending Host work between checks. assertPage then
 * compares the shown text with the slice of the source that the stored Page for that index covers.
 */
package com.example.textreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.hidisk.Host;
import com.dm.standin.StandInDevice;
import com.dm.textreader.FileUtils;
import com.dm.textreader.ProgressDialog;
import com.norvinia.object.Page;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.norvinia.util.MD5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text reader, started with the intent FileOperationHelper.openDoc builds. */
@RunWith(RobolectricTestRunner.class)
public class SimpleTextReaderActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Controller of the activity opened last; close acts only on this one, so opening twice
	 * without closing would leave the first activity running.
	 */
	private ActivityController<SimpleTextReaderActivity> reader;

	private SimpleTextReaderActivity open(String filePath) {
		Intent intent = new Intent(Host.app(), SimpleTextReaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("filePath", filePath);
		// setup runs the activity through create, start and resume, so its views exist before the
		// test reads or touches them.
		reader = Robolectric.buildActivity(SimpleTextReaderActivity.class, intent).setup();
		return reader.get();
	}

	private void close() {
		reader.pause().stop().destroy();
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep each, so it gives up after roughly five seconds
	 * plus the time Host.idle takes; a last idle and check then fail the test if the condition
	 * still does not hold.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Host.idle();
			Thread.sleep(10);
		}
		Host.idle();
		assertTrue(done.getAsBoolean());
	}

	private static String text(SimpleTextReaderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the page shown to be page index of content, as the reader's index splits it. */
	private static void assertPage(SimpleTextReaderActivity a, File file, String content, int index) throws InterruptedException {
		await(() -> {
			// The page list is stored under the file name with its byte length appended, so the
			// same name with a different size is a separate entry; until it exists the lambda sees
			// null and keeps waiting.
			List<Page> pages = FileHelper.readPageList(a, FileUtils.appendSize(file.getName(), file.length()));
			// The counter is one-based over the total, e.g. index 1 of a 12-page split must read
			// "2/12".
			return pages != null && text(a, R.id.pagecounts).equals((index + 1) + "/" + pages.size());
		});
		Page page = FileHelper.readPageList(a, FileUtils.appendSize(file.getName(), file.length())).get(index);
		// getTotalCharsSkip is where the page starts in the decoded text, so content from there
		// for getCurPageChars characters must equal the shown text; this holds only because
		// content is exactly the text that was written to the file.
		int from = (int) page.getTotalCharsSkip();
		assertEquals(content.substring(from, from + page.getCurPageChars()), text(a, R.id.readerEditText));
	}

	/**
	 * A down and an up at the same time and place make a tap at y 100; the test taps near the
	 * right edge to go forward and near the left edge to go back.
	 */
	private static void tap(SimpleTextReaderActivity a, float x) {
		long now = SystemClock.uptimeMillis();
		TextView view = a.findViewById(R.id.readerEditText);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
	}

	/**
	 * Each line mixes CJK and ASCII text, so the UTF-8 and GBK files written from it have
	 * different bytes but must show the same pages.
	 */
	private static String book(int lines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			sb.append("第").append(i).append("行：床前明月光，疑是地上霜。Line ").append(i).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void localFileInUtf8AndGbkPagesByTapKeyAndSeekBarAndReopensWhereLeft() throws Exception {
		// Font size 20 and blue text are seeded in the reader's preferences before any open;
		// commit writes them at once, so they are in place when the activity starts.
		Host.app().getSharedPreferences("norviniaCfg", Context.MODE_PRIVATE).edit().putFloat("size", 20).putInt("color", Color.BLUE).commit();
		String content = book(150);
		// Each charset gets its own file name and size, so the second pass has its own page list
		// and saved position and does not reuse the first pass's.
		for (String charset : new String[] {"UTF-8", "GBK"}) {
			File file = tmp.newFile(charset + ".txt");
			Files.write(file.toPath(), content.getBytes(charset));
			SimpleTextReaderActivity a = open(file.getPath());
			assertPage(a, file, content, 0);
			TextView view = a.findViewById(R.id.readerEditText);
			// The stored size is expected to be scaled by scaledDensity, i.e. taken as sp; at a
			// scaledDensity of 1.0 the text size is 20 px.
			assertEquals(20 * a.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01);
			assertEquals(Color.BLUE, view.getCurrentTextColor());

			tap(a, view.getWidth() - 5);
			assertPage(a, file, content, 1);
			a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertPage(a, file, content, 2);
			tap(a, 5);
			assertPage(a, file, content, 1);
			a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertPage(a, file, content, 0);
			// A second volume-up on the first page stays put, and the reader answers with the
			// first-page toast instead.
			a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertEquals(a.getString(R.string.DM_TextReader_Prompt_Page_First), ShadowToast.getTextOfLatestToast());

			SeekBar seekBar = a.findViewById(R.id.progress);
			SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
			// Start and stop tracking are called by hand around setProgress to mimic a drag; the
			// assert that follows expects the page to move once tracking stops.
			listener.onStartTrackingTouch(seekBar);
			seekBar.setProgress(6);
			listener.onStopTrackingTouch(seekBar);
			// Progress 6 lands on page index 5, so the bar's value is read as a one-based page
			// number.
			assertPage(a, file, content, 5);
			close();

			// Reopening the same file must come back on page index 5 with the already-located
			// toast, so the position outlives the destroyed activity.
			a = open(file.getPath());
			assertPage(a, file, content, 5);
			assertEquals(a.getString(R.string.DM_TextReader_Already_Located), ShadowToast.getTextOfLatestToast());
			close();
		}
	}

	@Test
	public void remoteFileIsDownloadedWithProgressThenReadFromTheCacheAndAMissingOneFails() throws Exception {
		StandInDevice device = Host.device();
		String content = book(60);
		// The name has a space and CJK characters, which encodeUri must escape for the URL to
		// reach this path on the device.
		File remote = new File(device.disk, "UsbDisk1/远程 book.txt");
		Files.write(remote.toPath(), content.getBytes("UTF-8"));
		String url = FileInfoUtils.encodeUri("http://" + device.address + "/webdav/UsbDisk1/" + remote.getName());
		SimpleTextReaderActivity a = open(url);
		// The download is cached in the app's external files folder as the MD5 of the encoded URL
		// plus ".txt"; assertPage then works from this copy, since the page list key comes from
		// its name and size.
		File cached = new File(a.getExternalFilesDir(null), MD5.getMD5(url) + ".txt");
		assertPage(a, cached, content, 0);
		// The title is the remote file name, decoded from the URL and without its extension.
		assertEquals("远程 book", text(a, R.id.setting_title_text));
		// Looks through the dialogs shown during the open for a ProgressDialog whose percent text
		// reached "100%".
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "100%".equals(((TextView) d.findViewById(R.id.dm_lib_reader_dialog_percent)).getText().toString())));
		close();

		// With the remote file deleted the reader still shows page 0, so the second open reads the
		// cached copy rather than downloading again.
		remote.delete();
		a = open(url);
		assertPage(a, cached, content, 0);
		close();

		// A URL with no file behind it must end in the download-failure toast; it is awaited
		// because the request runs in the background.
		a = open(FileInfoUtils.encodeUri("http://" + device.address + "/webdav/UsbDisk1/none.txt"));
		String failure = a.getString(R.string.DM_TextReader_Download_Failure);
		await(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		close();
	}

	@Test
	public void missingLocalFileClosesTheReader() throws Exception {
		// A path that does not exist must make the activity finish itself; isFinishing is polled,
		// so finishing from background work is caught too.
		SimpleTextReaderActivity a = open(new File(tmp.getRoot(), "none.txt").getPath());
		await(a::isFinishing);
		close();
	}
}
