/*
 * Loads the directories FileDB returns for one type on a background thread and posts them as a
 * List<XLDir> in MSG_LOAD_ITEM_COMPLETE. loadItems returns null, and setLocation is ignored
 * because the query takes no location.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class TypedDirLoader implements IItemLoader {

	private static final long serialVersionUID = 1L;
	private int mType;

	public TypedDirLoader(int type) {
		mType = type;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, Object filter) {
		new Thread() {
			@Override
			public void run() {
				FileDB db = FileDB.getInstance();
				List<XLDir> list = db.loadDictionarys(mType);
				handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list).sendToTarget();
			}
		}.start();

		return null;
	}

	@Override
	public void setLocation(int i) {
	}
}
