/*
 * A fragment page that shows one FilePictrueView for the file category named in its arguments. It
 * differs from the plain file page in two ways. The local and udisk view modes come from static
 * fields of MainTabsPager rather than from the arguments. Picture pages also get a
 * PictrueGroupLoader. onAttach records the screen width first, and onCreateView builds,
 * initializes and returns the view for the pager to reach through getFileView.
 */
package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.FileByTypeLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.PictrueGroupLoader;

public class FilePictruePager extends Fragment implements MainTabsPager.IPager {

	public static final String PAGER_LOCATION = "PAGER_LOCATION";
	public static final String PAGER_MODE = "PAGER_MODE";
	public static final String PAGER_TYPE = "PAGER_TYPE";
	private static int mLocation = 0;
	private Activity mContext;
	private FilePictrueView mFileView;
	private int mType;
	private int mScreenWidth = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Both modes are read once, at view creation, from MainTabsPager's static fields, so later
		// changes there are not seen by an existing view; the PAGER_MODE argument is not read.
		int localMode = MainTabsPager.localPitrueUiMode;
		int uDiskMode = MainTabsPager.uDiskPitrueUiMode;
		// Missing keys default to type -1 and location 0; getArguments must have been set.
		int type = args.getInt(PAGER_TYPE, -1);
		int location = args.getInt(PAGER_LOCATION, 0);
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.file_pager_container, container, false);
		mFileView = new FilePictrueView(mContext);
		mFileView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		XLFileTypeUtil.EFileCategoryType eType = XLFileTypeUtil.getFileCategoryTypeByOrdinal(type);
		if (eType == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
			// The picture category uses a group loader; other categories build a FileByTypeLoader
			// with that category.
			IItemLoader itemloader = new PictrueGroupLoader();
			mFileView.initialize(localMode, uDiskMode, eType, itemloader, mScreenWidth);

		} else {
			IItemLoader itemloader = new FileByTypeLoader(eType);
			mFileView.initialize(localMode, uDiskMode, eType, itemloader, mScreenWidth);
		}
		// Location is set after initialize so the view is configured first.
		mFileView.setLocation(location);
		mType = type;
		// The log tag matches FilePager's, so both page types log under one tag.
		Log.d("FilePager", "onCreateView() " + eType);
		v.addView(mFileView);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public IFileExplorer getFileView() {
		// Returns null until onCreateView has run.
		return mFileView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("FilePager", "onDestroyView() " + XLFileTypeUtil.getFileCategoryTypeByOrdinal(mType));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initLocation(int location) {
		mLocation = location;
	}
}
