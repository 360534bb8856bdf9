/*
 * Fragment page that hosts a file-browser list with a breadcrumb folder selector above it.
 * onCreateView inflates the layout, wires the breadcrumb and builds the list in initFileList,
 * whose state-change callback rebuilds the breadcrumb each time the list reports state 1. The list
 * view is held in a static field, so the static onKeyDown handling and every instance work on the
 * most recently created list. Editability changes are pushed to an optional OnEditableChange
 * listener set by the host.
 */
package com.ixtavex.hidisk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AllFilesPager extends Fragment implements MainTabsPager.IPager {
	public static final String EXTRA_STATE = "just_share";
	/**
	 * Static and shared by all instances; onKeyDown dereferences it, so it can only be used after
	 * onCreateView has run at least once.
	 */
	private static FileManagerDirView mFileListView;
	private ViewGroup mLoadingView;
	private static int mLocation = 0;
	private OnEditableChange mOnEditableChange;
	
	private ViewGroup mRootView;
	
	private FolderSelector mPathView;
	
	private String mRootName;
	/**
	 * Breadcrumb folder names below the root, or null when the list is at its root.
	 */
	private String[] mFolderArray;
	
	private String mRootPath;
	public static final String INTENT_DATA_ROOT_PATH = "rootPath";
	private FileManagerDirView.OnFileItemClickListener mOnFileItemClickListener = new FileManagerDirView.OnFileItemClickListener() {

		@Override
		public boolean onFileLongClick(int position) {
			return false;
		}

		@Override
		public boolean onFileClick(int position) {
			return false;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mRootPath = bundle.getString(INTENT_DATA_ROOT_PATH);
		int location = bundle.getInt("PAGER_LOCATION", 0);
		
		mRootPath = "/sdcard";
		
		mRootView = (ViewGroup) inflater.inflate(R.layout.file_explorer,
				container, false);
		mPathView = (FolderSelector) mRootView.findViewById(R.id.et_navigate);
		mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {

			@Override
			public void onClick(int idx) {
				if(mFolderArray!=null){
					// Turns a breadcrumb index into levels to climb: with folders ["a","b","c"],
					// tapping index 0 climbs 2 levels, while tapping the last index gives 0 and
					// does nothing.
					int step = mFolderArray.length - idx - 1;
					if (step > 0) {
						mFileListView.toUpperPathByStep(step);
					}
				}
			}
		});
		Log.d("FilePager", "onCreateView() ALLfILE");
		
		initFileList();
		mFileListView.setLocation(location);
		return mRootView;
	}
	
	interface OnEditableChange {
		void onChange(boolean isEditable);
	}
	
	@Override
	public IFileExplorer getFileView() {
		return mFileListView;
	}
	
	public boolean isEditable() {
		// True when the list is off the SD card page or can still go up a level.
		return !mFileListView.isSdCardPage() || mFileListView.isCanToUpper();
	}
	
	private void initFileList() {
		mFileListView = (FileManagerDirView) mRootView.findViewById(R.id.lv_file_list);
		mFileListView.setOnFileItemClickListener(mOnFileItemClickListener);
		mLoadingView = (ViewGroup) mRootView.findViewById(R.id.loading);
		mFileListView
				.setSDCardName("我的SD卡");
		mFileListView.setOnloadListener(new FileManagerDirView.Onload() {
			
			@Override
			public void begin() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void end() {
				mLoadingView.setVisibility(View.GONE);
			}
		});

		mFileListView
				.setOnDirViewStateChangeListener(new FileManagerDirView.OnDirViewStateChangeListener() {

					@Override
					public void onChange(int state, String currentPath,
							List<XLFile> fileList) {
						if(fileList!=null){
							String pathName = currentPath;
							if (state == 1) {
								FileManagerUtil.unselectAll(fileList);
								pathName = mFileListView.getRelativePath(pathName);
								// In media-backup mode the backup folder prefix is cut off so the
								// breadcrumb starts below it; a null prefix becomes "", which
								// every path starts with, leaving the path unchanged.
								if(MainTabsPager.fromMediaBak){
									String testStr = UDiskConfig.getInstance().getBakMediaFolderPath();
									if(testStr==null){
										testStr="";
									}
									if(pathName.startsWith(testStr)){
										pathName = pathName.substring(testStr.length());
									}
								}
							    if(pathName.equals("") || pathName.equals("/")){
							    	mFolderArray=null;
							    	if(mOnEditableChange!=null){
										mOnEditableChange.onChange(false);
									}
							    }else{
							    	// A relative path such as "/x/y" splits to ["", "x", "y"];
							    	// copying from index 1 drops the empty leading element, giving
							    	// ["x", "y"].
							    	String[] array = pathName.split("/");
							    	mFolderArray = Arrays.copyOfRange(array, 1, array.length);
									if(mOnEditableChange!=null){
										mOnEditableChange.onChange(true);
									}
						    	}
						    	
						    	int location = mFileListView.getLocation();
						    	  // getString throws if the fragment is not attached; the empty
						    	  // catch then leaves mRootName at its previous value.
						    	  try {
						    	if (location == 0) 
						    		mRootName = getString(R.string.DM_Control_MobileResource);
							    else 
							    	mRootName = getString(R.string.DM_Control_Wireless_Resource);
						    	  }catch(Exception e) {
						    		  
						    	  }
						    	
						    	// In media-backup mode the root label becomes the backup folder
						    	// stored for the current device MAC, or "" when the database
						    	// cannot be opened or holds no setting; the database is closed
						    	// right after the one read.
						    	if(MainTabsPager.fromMediaBak){
						    		BakSetDBManager m = null;
						    		try {
										m = new BakSetDBManager(BrothersApplication.sApplication);
									} catch (IOException e) {
										e.printStackTrace();
									}
						    		if(m!=null){
						    			BakSetBean bean = m.getDiskBakSetting(StaticVariate.mac);
						    			m.closeDB();
						    			if(bean!=null){
						    				mRootName = bean.media_bak_folder;
						    			}else{
						    				mRootName = "";
						    			}
						    		}else{
						    			mRootName = "";
						    		}
						    	}
							    
							    mPathView.setFoder(mRootName, mFolderArray);
							} else {
								FileManagerUtil.getSelectedCount(fileList);
								mFileListView.getSelectFiles();
							}
						}
					}
				});

		View emptyView = mRootView.findViewById(R.id.emptyFolder);
		mFileListView.getListView().setEmptyView(emptyView);

		// Called last, after the load, state and click listeners are attached, so the first load
		// reports through them.
		mFileListView.init();
	}



    /**
     * 文件管理器的onKeyDown
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOk = false;
        // Back climbs one directory and reports the key as handled; at the top it returns false so
        // the caller can handle back itself.
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean canToUpper = mFileListView.isCanToUpper();
			if (canToUpper) {
				mFileListView.toUpperPath();
				isOk = true;
			}
			break;
		}
        return isOk;
    }
    
	public void setOnEditableChange(OnEditableChange onEditableChange) {
		mOnEditableChange = onEditableChange;
	}
	
	public int getBackStackSize(){
		int ret = 0;
		
		// Returns 0 while the list or its browsing history is not available.
		if(mFileListView!=null && mFileListView.getBrowserRecords()!=null)
			ret = mFileListView.getBrowserRecords().size();
		
		return ret;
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
	public void initLocation(int location) {
		mLocation = location;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("FilePager", "onDestroyView() ALLFILE");
	}
}
