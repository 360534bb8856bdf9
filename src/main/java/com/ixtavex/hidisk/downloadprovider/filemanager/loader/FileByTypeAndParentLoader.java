/*
 * Runs a query on a new background thread for each call, fetching files by category ordinal and
 * parent path. The list goes to the caller's Handler as the obj of a MSG_LOAD_ITEM_COMPLETE
 * message, and loadItems itself returns null at once.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class FileByTypeAndParentLoader implements IItemLoader {
	private static final long serialVersionUID = 1L;
	private int mType;
	private String mParent;

	public FileByTypeAndParentLoader(int type, String parent) {
		mType = type;
		mParent = parent;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, Object filter) {
		new Thread() {
			@Override
			public void run() {
				FileDB db = FileDB.getInstance();
				// FileDB is queried off the calling thread, and obtainMessage plus sendToTarget
				// hand the list to the Handler's own thread.
				List<XLFile> list = db.loadFileByTypeAndParent(mType, mParent);
				handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list)
						.sendToTarget();
			}
		}.start();

		return null;
	}

	/**
	 * This loader has no location, so calls have no effect.
	 */
	@Override
	public void setLocation(int i) {
	}

	public String getParent() {
		return mParent;
	}
}
