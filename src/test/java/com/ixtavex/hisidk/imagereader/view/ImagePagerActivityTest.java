/*
 * Opens ImagePagerActivity the way the file browser does, through static fields on
 * FileOperationHelper plus an intent extra, and checks where the pager starts, how it moves and
 * which images it draws. Three JPEGs, 30, 40 and 50 pixels wide and all 20 high, are written to
 * the home activity's files folder. The test registers itself with the default EventBus, so
 * onEvent collects each position the viewer posts. After paging from item 1 to item 2, it polls
 * the pager's children until two decoded bitmaps are found and compares their widths.
 */
package com.ixtavex.hisidk.imagereader.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DMImageLoaderTest;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
	/**
	 * Positions received through onEvent, in arrival order; after paging the test expects exactly
	 * [1, 2].
	 */
	private final List<Integer> reported = new ArrayList<Integer>();

	public void onEvent(ImagePagerActivity.FileManagerDirViewCallBackPosition event) {
		reported.add(event.position);
	}

	@After
	public void tearDown() {
		// The default EventBus is process-wide, so this instance is unregistered to keep it from
		// receiving events posted in later tests; the shared loader is destroyed so it carries
		// nothing into the next test.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		DMImageLoader.getInstance().destroy();
	}

	@Test
	public void opensOnTheTappedPictureAndPagesToTheNext() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		DMImageLoaderTest.initAsHomeScreen(home);
		// the file browser's openPicture(context, pictures, 1): statics and extra
		ArrayList<XLFile> pictures = new ArrayList<XLFile>();
		// Each width is distinct, so a page's bitmap can be identified by its width alone; the
		// shared height of 20 is what the polling loop uses to recognise a loaded picture.
		for (int width : new int[] {30, 40, 50}) {
			File file = new File(home.getFilesDir(), width + ".jpg");
			Files.write(file.toPath(), DMImageLoaderTest.jpeg(width, 20));
			XLFile picture = new XLFile();
			picture.mPath = file.getPath();
			pictures.add(picture);
		}
		// A single group holds all three pictures, and index 1 selects the 40-pixel one; both
		// statics must be set before the activity is built.
		FileOperationHelper.mGroupDatas = Collections.singletonList(pictures);
		FileOperationHelper.imgPostionInAll = 1;
		Intent intent = new Intent(home, ImagePagerActivity.class)
				.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", 1);
		// Registered before the activity is built, so the position posted when the viewer opens is
		// caught too.
		de.greenrobot.event.EventBus.getDefault().register(this);

		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("[1, 2]", reported.toString());

		// the pages held now: the tapped picture and the next
		Set<Integer> shown = new TreeSet<Integer>();
		// Up to 500 rounds of 10 ms, about 5 s, calling Host.idle each round, and stopping early
		// once two widths are seen.
		for (int i = 0; i < 500 && shown.size() < 2; i++) {
			Thread.sleep(10);
			Host.idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				ImageView page = (ImageView) pager.getChildAt(c);
				// Only a BitmapDrawable whose bitmap is 20 high counts, so any other drawable on a
				// page is not taken for a loaded picture.
				if (page.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() == 20) {
					shown.add(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
				}
			}
		}
		// The TreeSet sorts the widths, so the order in which pages are found does not matter; the
		// 30-wide picture at index 0 must not be among the pages held.
		assertEquals("[40, 50]", shown.toString());
	}
}
