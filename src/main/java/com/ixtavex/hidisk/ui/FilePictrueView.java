/*
 * Shows the picture page either as rows of two folder cards or as one folder's pictures in a grid,
 * building mRows itself so the inherited adapter draws the extra row kinds. The mode is read and
 * written per location through getUiMode and setUiMode, which is where edit mode ends and the mode
 * change is posted. Opening a folder stores its id and name, switches the mode and reloads;
 * reloadItems then loads only that folder while an id is stored. onItemsLoaded tells the two kinds
 * of result apart by type and goes back to the folders when a folder comes back empty.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.FileFolderLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.MulPictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.PictrueGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片分类页: UI mode 1 shows the picture folders (rows of folder cards as PictrueGroupLoader
 * posts them); a tap on a folder switches to UI mode 2, the folder's pictures as a grid (loaded
 * with FileFolderLoader) under a line that leads back. The phone and the disk keep their own
 * mode; each change is posted as ChangePitrueShowMode so that the tab activity keeps it too.
 */
public class FilePictrueView extends FileExplorerView {

	public static final int UI_MODE_FOLDERS = 1;
	public static final int UI_MODE_FOLDER_FILES = 2;

	/**
	 * Both extra row types take the last two values below ROW_TYPES, so they have to stay within
	 * the count of types the superclass gives.
	 */
	private static final int ROW_FOLDERS = ROW_TYPES - 2;
	private static final int ROW_UPPER = ROW_TYPES - 1;
	/**
	 * Marks the back row in mRows; it is matched by identity, never by equality.
	 */
	private static final Object UPPER = new Object();

	/** Posted on EventBus when the picture page changes its UI mode. */
	public static class ChangePitrueShowMode {
		public int localUiMode;
		public int udiskUiMode;

		public ChangePitrueShowMode(int localUiMode, int udiskUiMode) {
			this.localUiMode = localUiMode;
			this.udiskUiMode = udiskUiMode;
		}
	}

	private int mLocalUiMode = UI_MODE_FOLDERS;
	private int mUdiskUiMode = UI_MODE_FOLDERS;
	/** The folder open in UI mode 2, per location (-1: none). */
	private long[] mFolderIds = { -1, -1 };
	private String mFolderName = "";

	public FilePictrueView(Context context) {
		super(context);
	}

	public void initialize(int localMode, int udiskMode, XLFileTypeUtil.EFileCategoryType type, IItemLoader loader,
			int width) {
		super.initialize(SHOW_MODE_GROUP, type, loader, width);
		mLocalUiMode = localMode;
		mUdiskUiMode = udiskMode;
	}

	private int getUiMode() {
		return mLocation == 0 ? mLocalUiMode : mUdiskUiMode;
	}

	private void setUiMode(int mode) {
		if (mode != getUiMode()) {
			if (mLocation == 0)
				mLocalUiMode = mode;
			else
				mUdiskUiMode = mode;
			// 切换后退出编辑
			switchMode(MODE_NORMAL);
			EventBus.getDefault().post(new ChangePitrueShowMode(mLocalUiMode, mUdiskUiMode));
		}
	}

	@Override
	public void reloadItems(boolean force) {
		// The id is needed as well as the mode, because mode 2 with no stored folder falls back to
		// the folder list.
		long folderId = mFolderIds[mLocation == 0 ? 0 : 1];
		if (getUiMode() == UI_MODE_FOLDER_FILES && folderId != -1) {
			new FileFolderLoader(mLocation, XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal(), folderId)
					.loadItems(mHandler, null);
		} else {
			super.reloadItems(force);
		}
	}

	/**
	 * The UI modes are taken again from the tab activity, which sets them back to 1 when the disk
	 * goes or the index is rebuilt.
	 */
	@Override
	public void resetUiMode() {
		// A folder id is cleared only where the mode is no longer 2, so a page that stays in mode
		// 2 reopens the same folder.
		mLocalUiMode = MainTabsPager.localPitrueUiMode;
		mUdiskUiMode = MainTabsPager.uDiskPitrueUiMode;
		if (mLocalUiMode != UI_MODE_FOLDER_FILES)
			mFolderIds[0] = -1;
		if (mUdiskUiMode != UI_MODE_FOLDER_FILES)
			mFolderIds[1] = -1;
		reloadItems(false);
	}

	@Override
	protected void onItemsLoaded(Object obj) {
		// A single folder's pictures: the back row comes first, then the grid rows built from
		// them.
		if (obj instanceof PictrueGroup) {
			List<XLFile> pictures = ((PictrueGroup) obj).getPicGroup();
			// A null or empty group means the folder is gone, so the page goes back to the folder
			// list instead of showing an empty grid.
			if (pictures == null || pictures.isEmpty()) {
				// 文件夹已不存在
				openFolders();
				return;
			}
			mGroups = null;
			mFileList = new ArrayList<XLFile>(pictures);
			mRows = new ArrayList<Object>();
			mRows.add(UPPER);
			addGridRows(mFileList);
			refresh();
		} else if (obj instanceof List && !((List<?>) obj).isEmpty() && ((List<?>) obj).get(0) instanceof MulPictrueGroup) {
			// This happens when mode 2 had no stored folder and reloadItems loaded the folders
			// instead.
			if (getUiMode() == UI_MODE_FOLDER_FILES) {
				// mode 2 without a known folder: show the folders
				setUiMode(UI_MODE_FOLDERS);
			}
			mGroups = null;
			mFileList = new ArrayList<XLFile>();
			mRows = new ArrayList<Object>();
			// mFileList gathers the pictures of every folder, in row order, while mRows keeps one
			// entry per row of folders.
			for (Object o : (List<?>) obj) {
				MulPictrueGroup row = (MulPictrueGroup) o;
				mRows.add(row);
				for (PictrueGroup g : row.PictrueGroupList) {
					mFileList.addAll(g.getPicGroup());
				}
			}
			refresh();
		} else {
			super.onItemsLoaded(obj);
		}
	}

	private void openFolder(PictrueGroup group) {
		// The id must be stored before the reload, because reloadItems reads it to choose the
		// folder loader.
		mFolderIds[mLocation == 0 ? 0 : 1] = group.getFolderId();
		mFolderName = folderName(group);
		// The mode is switched before reloadItems, which checks it; setUiMode also ends edit mode.
		setUiMode(UI_MODE_FOLDER_FILES);
		reloadItems(true);
	}

	private void openFolders() {
		mFolderIds[mLocation == 0 ? 0 : 1] = -1;
		setUiMode(UI_MODE_FOLDERS);
		// Calls the superclass directly so the folder loader is skipped even if the mode change
		// did not happen.
		super.reloadItems(true);
	}

	private static String folderName(PictrueGroup group) {
		List<XLFile> pics = group.getPicGroup();
		if (pics == null || pics.isEmpty())
			return "";
		XLFile first = pics.get(0);
		// Takes the last part of the first picture's parent path, e.g. a picture under
		// /sdcard/DCIM/Camera gives Camera; no pictures or no parent gives an empty name.
		String parent = first.getParentPath() != null ? first.getParentPath() : first.getParent();
		return parent == null ? "" : new File(parent).getName();
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getItem(position) == UPPER) {
			openFolders();
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	@Override
	protected int rowType(Object row) {
		if (row == UPPER)
			return ROW_UPPER;
		if (row instanceof MulPictrueGroup)
			return ROW_FOLDERS;
		return super.rowType(row);
	}

	@Override
	protected boolean rowClickable(int type) {
		// Folder rows are not clickable as rows; each of their cells has its own click listener.
		return type == ROW_UPPER || super.rowClickable(type);
	}

	@Override
	protected View getRowView(Object row, View convertView, ViewGroup parent) {
		int type = rowType(row);
		// The back row reuses the file item layout, showing only the up icon and the folder name
		// and hiding the name, size, date and check views.
		if (type == ROW_UPPER) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.file_item, parent, false);
			TextView upper = (TextView) convertView.findViewById(R.id.tv_upper_name);
			upper.setVisibility(View.VISIBLE);
			upper.setText(mFolderName);
			((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.file_manage_up);
			convertView.findViewById(R.id.tv_file_name).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_file_size).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_file_date).setVisibility(View.GONE);
			convertView.findViewById(R.id.cb_file).setVisibility(View.GONE);
			return convertView;
		} else if (type == ROW_FOLDERS) {
			return getFolderRowView((MulPictrueGroup) row, convertView);
		}
		return super.getRowView(row, convertView, parent);
	}

	/** A row of folder cards: the first picture, the folder's name and its count. */
	private View getFolderRowView(MulPictrueGroup groups, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		// With 2 cells, mCellSize 180 and mColumns 4, each card is 360 wide.
		int cells = 2;
		int cellWidth = mCellSize * mColumns / cells;
		// A reused row is taken to already hold the two cells built here.
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < cells; i++) {
				View cell = mInflater.inflate(R.layout.file_folder_cell, row, false);
				row.addView(cell, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		for (int i = 0; i < cells; i++) {
			View cell = row.getChildAt(i);
			// A row with one folder keeps the second cell invisible, so it still takes its space
			// and the first card keeps its width, and its old listener is dropped.
			if (i >= groups.PictrueGroupList.size()) {
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				continue;
			}
			final PictrueGroup group = groups.PictrueGroupList.get(i);
			final List<XLFile> pics = group.getPicGroup();
			cell.setVisibility(View.VISIBLE);
			ImageView thumb = (ImageView) cell.findViewById(R.id.iv_icon);
			// Setting the height to the cell width makes the thumbnail square.
			thumb.getLayoutParams().height = cellWidth;
			displayThumb(thumb, pics.get(0));
			((TextView) cell.findViewById(R.id.tv_file_name)).setText(folderName(group));
			((TextView) cell.findViewById(R.id.tv_file_size)).setText(String.valueOf(pics.size()));
			// The card counts as checked only when every picture in the folder is selected.
			boolean all = true;
			for (XLFile f : pics) {
				all &= f.selected;
			}
			TextView check = (TextView) cell.findViewById(R.id.cb_file);
			check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
			check.setSelected(all);
			// The value is captured when the row is bound; notifyDataSetChanged rebinds the rows,
			// so the next click sees the new state.
			final boolean allSelected = all;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditMode) {
						for (XLFile f : pics) {
							// In edit mode a fully selected folder is cleared, and any other
							// folder becomes fully selected.
							f.selected = !allSelected;
						}
						mAdapter.notifyDataSetChanged();
					} else {
						openFolder(group);
					}
				}
			});
		}
		return row;
	}
}
