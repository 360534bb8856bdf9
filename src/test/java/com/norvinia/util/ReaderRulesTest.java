package com.norvinia.util;

import com.dm.hidisk.Host;
import com.norvinia.object.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the text reader rests on: how a file is split into pages, its charset, its URL. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Indexes text as the reader does (page size 6, 2 rows of 3) and returns "skip+chars" per page. */
	private String index(String name, String text, boolean stop, List<Integer> states) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		FileHelper.IndexCreator creator = new FileHelper.IndexCreator(Host.app(), file.getPath(), 6, 2, 3);
		creator.setOnThreadListener(new FileHelper.IndexCreator.onThreadListener() {
			public boolean shouldStop() {
				return stop;
			}

			public void onThreadState(int state) {
				states.add(state);
			}
		});
		creator.run();
		String key = name.replace(".txt", "_" + file.length() + ".txt");
		List<Page> pages = FileHelper.readPageList(Host.app(), key);
		if (pages == null) {
			assertEquals(-1, FileHelper.readFileCharsSize(Host.app(), key));
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Page page : pages) {
			sb.append(page.getTotalCharsSkip()).append('+').append(page.getCurPageChars()).append(' ');
		}
		assertEquals(text.length(), FileHelper.readFileCharsSize(Host.app(), key));
		return sb.toString().trim();
	}

	@Test
	public void pagesEndAfterTheirRowsOrTheirSizeAndLongLinesWrap() throws Exception {
		List<Integer> states = new ArrayList<>();
		// "abc" fills a row, "def" wraps to the second; "g\nhi\n" are two rows; "\njk" is left
		assertEquals("0+6 6+5 11+3", index("rows.txt", "abcdefg\nhi\n\njk", false, states));
		// two rows would hold "abc\ndef\n", but a page holds no more than 6 characters
		assertEquals("0+6 6+2", index("size.txt", "abc\ndef\n", false, states));
		assertEquals("0+0", index("empty.txt", "", false, states));
		// the reader stopped the counting: no index is kept
		assertNull(index("stop.txt", "abc", true, states));
		assertEquals("[0, 2, 0, 2, 0, 2, 0, 1]", states.toString());
	}

	@Test
	public void charsetIsDetectedFromTheFileAndGbkWhenNothingTellsIt() throws Exception {
		String text = "床前明月光，疑是地上霜。举头望明月，低头思故乡。这是一段用来识别编码的中文文字。";
		for (String charset : new String[] {"UTF-8", "GBK"}) {
			File file = tmp.newFile(charset);
			Files.write(file.toPath(), text.getBytes(charset));
			assertEquals(text, new String(Files.readAllBytes(file.toPath()), EncodingDetect.getJavaEncode(file)));
		}
		assertEquals("GBK", EncodingDetect.getJavaEncode(new File(tmp.getRoot(), "missing")));
	}

	@Test
	public void urlsArePercentEncodedOnceAsUtf8KeepingSlashesAndColons() {
		String url = "http://127.0.0.6:80/webdav/UsbDisk1/my books/书 100%.txt";
		String encoded = "http://127.0.0.6:80/webdav/UsbDisk1/my%20books/%E4%B9%A6%20100%25.txt";
		assertEquals(encoded, FileInfoUtils.encodeUri(url));
		assertEquals(encoded, FileInfoUtils.encodeUri(encoded));
		assertEquals(url, FileInfoUtils.decodePercent(encoded));
		assertEquals("50% off", FileInfoUtils.decodePercent("50% off"));
	}
}
