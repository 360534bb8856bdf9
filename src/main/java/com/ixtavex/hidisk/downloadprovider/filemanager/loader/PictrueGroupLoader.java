/*
 * Loads picture-category files for the current location on a background thread and groups them by
 * parent id into PictrueGroup objects, in first-seen order. It sorts each group's files and packs
 * the groups two per MulPictrueGroup row. The list of rows is posted as MSG_LOAD_ITEM_COMPLETE,
 * and loadItems returns null. findItemUseHash scans the groups built so far for each file, so
 * grouping work grows with files times folders.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.MulPictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.PictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.FileTools;

import java.util.ArrayList;
import java.util.List;

public class PictrueGroupLoader implements IItemLoader  {
	/**
	 * This is the number of groups packed into one row.
	 */
	private static final int SIZE = 2;
	private static final long serialVersionUID = 1L;
	private int mLocation = 0;
	private volatile Thread mThread = null;

	@Override
	public void setLocation(int i) {
		mLocation = i;
	}

	@Override
	public List<XLFile> loadItems(final Handler handler, final Object filter) {

		// A second call while a load runs is ignored; mThread is reset before the message is sent.
		if (mThread == null) {
			mThread = new Thread() {
				@Override
				public void run() {
					FileDB mDb = FileDB.getInstance();
					if (filter != null && filter instanceof String[]) {
						String[] items = (String[]) filter;
					}
					List<XLFile> list = mDb.loadFileByType(XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal(),
							null, false, mLocation);
					// For example, files with parent ids 7, 9, 7 give two groups in that order: 7
					// holding two files and 9 holding one.
					ArrayList<PictrueGroup> PictrueGroupList = formatList(list, mLocation);
					ArrayList<MulPictrueGroup> l = new ArrayList<>();

					// Pack the groups SIZE per row
					MulPictrueGroup m = new MulPictrueGroup();
					// Counts the groups already placed in the current row m.
					int count = 0;
					for (PictrueGroup p : PictrueGroupList) {
						FileTools.sortFileList(p.picGroup);
						m.PictrueGroupList.add(p);
						// count++ < 1 holds for a row's first group, so only the second reaches
						// the add and reset. Three groups give rows [g1, g2] and [g3].
						if (count++ < SIZE - 1) continue;
						l.add(m);
						m = new MulPictrueGroup();
						count = 0;
					}
					// The half-filled last row from an odd group count is added here. With no
					// groups, the posted list is empty.
					if (count == 1) {
						l.add(m);
					}
					// This is cleared before sending so a reload triggered from the handler is not
					// ignored.
					mThread = null;
					handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, l)
						.sendToTarget();
				}
			};
			mThread.start();
		}
		return null;
	}

	/**
	 * local is stored as the location of each new group.
	 */
	private ArrayList<PictrueGroup> formatList(List<XLFile> fileList, int local) {
		ArrayList<PictrueGroup> res = new ArrayList<PictrueGroup>();
		for (int i = 0; i < fileList.size(); i++) {
			// Files share a group only when their parent ids are equal; paths are not compared.
			PictrueGroup folder = findItemUseHash(res,
					fileList.get(i).getParentId());
			if (folder == null) {
				ArrayList<XLFile> pathList = new ArrayList<XLFile>();
				pathList.add(fileList.get(i));
				String[] nameArgs= fileList.get(i).getParentPath().split("/");
				String folderName = null;
				if(nameArgs != null && nameArgs.length != 0) {
					folderName = nameArgs[nameArgs.length-1];
				}
				PictrueGroup p = new PictrueGroup(pathList, folderName, fileList
						.get(i).getParentPath(), 
						fileList.get(i).getParentId(), (long) 0,
						false, local);
				res.add(p);
			} else {
				folder.getPicGroup().add(fileList.get(i));
			}
		}
		return res;
	}

	private PictrueGroup findItemUseHash(ArrayList<PictrueGroup> folderList,
			long hash) {
		for (int i = 0; i < folderList.size(); i++) {
			if (folderList.get(i).getFolderId() == hash) {
				return folderList.get(i);
			}
		}
		return null;
	}

}
