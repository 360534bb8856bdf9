/*
 * Loads the files under one parent id for a type and location on a background thread. It wraps
 * them in a PictrueGroup named after their folder and posts that group as MSG_LOAD_ITEM_COMPLETE.
 * mThread lets only one load be started at a time, and it is cleared just before posting.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.PictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class FileFolderLoader implements IItemLoader {

	private int mLocation = 0;
	private int type = XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal();
	private long parent = -1;
	/**
	 * This is volatile so the caller's null check sees the worker thread's reset.
	 */
	private volatile Thread mThread = null;

	public FileFolderLoader(int location, int type, long parentId) {
		mLocation = location;
		this.type = type;
		parent = parentId;
	}

	@Override
	public void setLocation(int i) {
		mLocation = i;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, Object filter) {

		// A call made while the previous load is still running starts nothing and produces no
		// extra message.
		if (mThread == null) {
			mThread = new Thread() {
				@Override
				public void run() {
					FileDB mDb = FileDB.getInstance();
					List<XLFile> list = mDb.getFolderFile(mLocation, parent, type);
					// When the query returns no files, this default-constructed group is what gets
					// posted, so the handler always receives a PictrueGroup.
					PictrueGroup p =new PictrueGroup();

					if (list.size() > 0) {
						XLFile f = list.get(0);
						// The folder name is the last path segment, so "/sdcard/DCIM/Camera" gives
						// "Camera". Split drops trailing empty pieces, so "/a/b/" gives "b", while
						// "/" yields no pieces and leaves the name null.
						String[] nameArgs= f.getParentPath().split("/");
						String folderName = null;
						if(nameArgs != null && nameArgs.length != 0) {
							folderName = nameArgs[nameArgs.length-1];
						}
						// The path and parent id come from the first file only.
						p = new PictrueGroup(list, folderName, f.getParentPath(), f.getParentId(), 0L, false, f.mLocation);
					}
					// This is cleared before sending so a handler that reloads on this message
					// starts a new thread instead of being ignored.
					mThread = null;
					handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, p)
					.sendToTarget();
				}
			};
			mThread.start();
		}
		return null;
	}
}
