/*
 * Loads picture-category files for the current location on a background thread, passing
 * "LASTMODIFY" as the sort argument. It splits them into lists of consecutive files modified on
 * the same day and posts the list of lists as MSG_LOAD_ITEM_COMPLETE. loadItems returns null, and
 * a call made while a load is running is ignored.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.backup.tools.TimeTool;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PictureLoader implements IItemLoader {
	private static final long serialVersionUID = 1L;
	private int mLocation = 0;
	private volatile Thread mThread = null;

	@Override
	public void setLocation(int l) {
		mLocation = l;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, Object filter) {
		if (mThread != null)
			return null;

		mThread = new Thread() {
			@Override
			public void run() {
				FileDB mDb = FileDB.getInstance();
				List<XLFile> list = mDb.loadFileByType(
						XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal(),
						"LASTMODIFY", false, mLocation);

				// Group the pictures by the day they were last modified
				List<ArrayList<XLFile>> fileGroupList = new ArrayList<ArrayList<XLFile>>();
				ArrayList<XLFile> curList = null;
				Calendar.getInstance();
				long curDate = -1;
				// A new group starts whenever a file's day differs from the previous file's day,
				// so only adjacent files merge: days A, A, B, A give [[a, a], [b], [a]]. An empty
				// query result posts an empty list.
				for (XLFile pic : list) {
					long date = pic.mLastModify;
					if (curDate == -1) {
						curDate = date;
					}
					// This is true only for the first file, which opens the first group.
					if (curList == null) {
						curList = new ArrayList<XLFile>();
						fileGroupList.add(curList);
					}
					if (TimeTool.isSameDayOfMillis(date, curDate)) {
						curList.add(pic);
					} else {
						if (curList != null) {
							curList = new ArrayList<XLFile>();
							fileGroupList.add(curList);
						}
						curList.add(pic);
						curDate = date;
					}
				}
				// This is cleared before posting so the handler can start another load.
				mThread = null;
				handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE,
						fileGroupList).sendToTarget();
			}
		};
		mThread.start();
		return null;
	}

}
