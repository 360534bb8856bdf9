/*
 * Reads the shared picture groups once in onCreate, joining the non-null ones into one list, and
 * later changes to them are not seen. The ViewPager's adapter makes one ImageView per page from
 * that list and cancels its load when the page is dropped. The page listener is added before the
 * jump to the starting index.
 */
package com.ixtavex.hisidk.imagereader.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.norvinia.util.FileInfoUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures FileOperationHelper.openPicture leaves in mGroupDatas (all groups in
 * a row), starting at imgPostionInAll. Pictures on the phone and on the disk are shown through
 * the image loader. Opened from the file browser (IMAGE_FROM 1), it reports each picture shown
 * back to the browser's list.
 */
public class ImagePagerActivity extends BaseActivity {
	/**
	 * Intent extra naming the caller; when it is missing or holds any value but 1, no positions
	 * are posted.
	 */
	private static final String IMAGE_FROM = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM";
	private static final int FROM_FILE_BROWSER = 1;

	/**
	 * Pictures of all groups in order, so a list index is also the page index and the posted
	 * position; with groups of 3 and 2, the second group's first picture is index 3.
	 */
	private final List<XLFile> mPictures = new ArrayList<XLFile>();
	/**
	 * One set of options for every page: results cached in memory and on disk, one placeholder
	 * while loading, and the fail picture for errors and empty URIs.
	 */
	private DisplayImageOptions mOptions;

	/** Posted on EventBus with the index of the picture now shown. */
	public static class FileManagerDirViewCallBackPosition {
		public int position;

		public FileManagerDirViewCallBackPosition(int position) {
			this.position = position;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// A null group list leaves mPictures empty and the pager with no pages.
		if (FileOperationHelper.mGroupDatas != null) {
			for (ArrayList<XLFile> group : FileOperationHelper.mGroupDatas) {
				if (group != null) {
					mPictures.addAll(group);
				}
			}
		}
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.filemanager_photo_default)
				.showImageOnFail(R.drawable.filemanager_photo_fail)
				.showImageForEmptyUri(R.drawable.filemanager_photo_fail)
				.build();
		// Worked out once and kept final so the anonymous page listener can read it.
		final boolean fromFileBrowser = getIntent().getIntExtra(IMAGE_FROM, 0) == FROM_FILE_BROWSER;
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Added before setCurrentItem below, so jumping to a start other than 0 also posts its
		// position.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (fromFileBrowser) {
					EventBus.getDefault().post(new FileManagerDirViewCallBackPosition(position));
				}
			}
		});
		// An index across all groups. At 0 the pager is already there; a negative index or one at
		// or past the end is ignored, so with 5 pictures an index of 5 opens the first.
		int position = FileOperationHelper.imgPostionInAll;
		if (position > 0 && position < mPictures.size()) {
			// false jumps straight to the page with no scroll animation.
			pager.setCurrentItem(position, false);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			XLFile picture = mPictures.get(position);
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			String uri = picture.mLocation == XLFile.LOCATION_WIFI_UDISK
					? FileInfoUtils.encodeUri(BaseValue.Host + picture.mPath) : "file://" + picture.mPath;
			imageLoader.displayImage(uri, imageView, mOptions);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Stops a load still running for a page that leaves the pager before the view is
			// removed.
			imageLoader.cancelDisplayTask((ImageView) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}
	}
}
