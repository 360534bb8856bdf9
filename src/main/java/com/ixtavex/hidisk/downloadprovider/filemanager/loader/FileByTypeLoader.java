/*
 * Loads the files of one category for the current location on a fresh background thread for each
 * call. It posts the list to the Handler as MSG_LOAD_ITEM_COMPLETE and returns null immediately.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class FileByTypeLoader implements IItemLoader {
	private static final long serialVersionUID = 1L;
	private XLFileTypeUtil.EFileCategoryType mFileType;
	/**
	 * This is passed to FileDB as the location argument and stays 0 until setLocation is called.
	 */
	private int mLocation = 0;

	public FileByTypeLoader(XLFileTypeUtil.EFileCategoryType type) {
		mFileType = type;
	}

	@Override
	public void setLocation(int i) {
		mLocation = i;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, Object filter) {
		new Thread() {
			@Override
			public void run() {
				FileDB mDb = FileDB.getInstance();
				// The category is passed by ordinal, with null in the sort-column slot and false
				// as the flag.
				List<XLFile> list = mDb.loadFileByType(mFileType.ordinal(),
						null, false, mLocation);
				handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list)
						.sendToTarget();
			}
		}.start();

		return null;
	}

}
