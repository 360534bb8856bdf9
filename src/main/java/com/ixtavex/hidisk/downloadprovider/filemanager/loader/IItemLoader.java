/*
 * Contract for asynchronous loaders: loadItems starts work and the result arrives later on the
 * given Handler in a message whose what is MSG_LOAD_ITEM_COMPLETE.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.io.Serializable;
import java.util.List;

public interface IItemLoader extends Serializable {
	public static final int MSG_LOAD_ITEM_COMPLETE = HandlerUtil.generateId();
	public List<XLFile> loadItems(final Handler handler, Object filter);
	public void setLocation(int l);
}
