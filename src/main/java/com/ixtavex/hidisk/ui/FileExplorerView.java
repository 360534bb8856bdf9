package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dm.longsys.library.imageloader.core.DMImageLoader;
import cn.dm.longsys.library.imageloader.core.DisplayImageOptions;
import cn.dm.longsys.library.imageloader.core.listener.PauseOnScrollListener;

import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.MusicPlayerProxy;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.ClickHelper;
import com.norvinia.util.FileInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类文件列表: the files of one category at one location, as the IItemLoader posts them. A plain
 * list (List of XLFile) shows as rows; a list of day groups (List of ArrayList of XLFile, as
 * PictureLoader posts) shows as a date line over a grid of thumbnails per group. A tap opens the
 * file (pictures in the viewer, music in the player, the rest through FileOperationHelper or the
 * cache), a long tap offers the file's actions; in edit mode a tap selects.
 */
public class FileExplorerView extends FrameLayout implements IFileExplorer2, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final int SHOW_MODE_LIST = 0;
	public static final int SHOW_MODE_GROUP = 1;

	protected static final int ROW_FILE = 0;
	protected static final int ROW_HEADER = 1;
	protected static final int ROW_PICTURES = 2;
	protected static final int ROW_TYPES = 5;

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ListView mList;
	private View mEmptyLayout;
	private View mOnPlate;
	protected RowAdapter mAdapter = new RowAdapter();

	protected int mShowMode = SHOW_MODE_LIST;
	protected XLFileTypeUtil.EFileCategoryType mType;
	protected IItemLoader mLoader;
	protected int mColumns = 3;
	protected int mCellSize;
	protected int mLocation = 0;
	protected boolean mEditMode = false;
	private boolean mLoaded = false;
	private String mPendingSel;

	/** Every file shown, in display order: what selection and the viewer work on. */
	protected List<XLFile> mFileList = new ArrayList<XLFile>();
	/** Day groups, when the loader posts them. */
	protected List<ArrayList<XLFile>> mGroups;
	/** Adapter rows: XLFile, String (a group's date line) or List of XLFile (a grid row). */
	protected List<Object> mRows = new ArrayList<Object>();

	protected HandlerUtil.StaticHandler mHandler = new HandlerUtil.StaticHandler(new HandlerUtil.MessageListener() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == IItemLoader.MSG_LOAD_ITEM_COMPLETE) {
				mLoaded = true;
				onItemsLoaded(msg.obj);
				if (mPendingSel != null) {
					String name = mPendingSel;
					mPendingSel = null;
					selFile(name);
				}
			}
		}
	});

	/**
	 * A scan empties its location's index before filling it again, so a load made meanwhile is
	 * stale: the view loads again when the scan of its location ends (onStop comes on the main
	 * thread). Registered while attached.
	 */
	private FileManagerFace.ScannerStatusChangeListener mScanListener = new FileManagerFace.ScannerStatusChangeListener() {
		@Override
		public void onFileFound(int count, int localType) {
		}

		@Override
		public void onStart(int localType) {
		}

		@Override
		public void onStop(List<FileTypeGroup> filetypes, int localType) {
			if (localType == mLocation) {
				reloadItems(true);
			}
		}

		@Override
		public void onScanning(int localType) {
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onCacheToDB(int localType, int count, List<XLFile> fileList) {
		}
	};

	protected DMImageLoader mImageLoader = DMImageLoader.getInstance();
	protected DisplayImageOptions mLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnFail(R.drawable.filemanager_photo_fail).useThumb(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.filemanager_photo_default)
			.showImageForEmptyUri(R.drawable.filemanager_photo_fail).build();

	public FileExplorerView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.filemanager_typer_dir_explorer_view, this, false);
		mEmptyLayout = root.findViewById(R.id.emptyRl);
		mOnPlate = root.findViewById(R.id.onPlate);
		mList = (ListView) root.findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		mList.setOnScrollListener(new PauseOnScrollListener(mImageLoader, false, true));
		addView(root);
	}

	/**
	 * mode: SHOW_MODE_LIST or SHOW_MODE_GROUP; width: the page width in pixels, which sets how
	 * many thumbnails a grid row holds.
	 */
	public void initialize(int mode, XLFileTypeUtil.EFileCategoryType type, IItemLoader loader, int width) {
		mShowMode = mode;
		mType = type;
		mLoader = loader;
		int minCell = DipPixelUtil.dip2px(mContext, 90);
		if (width <= 0) {
			width = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		mColumns = Math.max(3, width / Math.max(1, minCell));
		mCellSize = Math.max(1, width / mColumns);
	}

	@Override
	public void setLocation(int location) {
		mLocation = location;
		if (mLoader != null) {
			mLoader.setLocation(location);
		}
		clearDate();
		reloadItems(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FileManagerFace.getInstance().registerStatusListener(mScanListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		FileManagerFace.getInstance().unregisterStatusListener(mScanListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void reloadItems(boolean force) {
		if (mLoader != null) {
			mLoader.loadItems(mHandler, null);
		}
	}

	/**
	 * The loaders post either the files or the day groups.
	 */
	@SuppressWarnings("unchecked")
	protected void onItemsLoaded(Object obj) {
		List<?> list = obj instanceof List ? (List<?>) obj : new ArrayList<Object>();
		mFileList = new ArrayList<XLFile>();
		mRows = new ArrayList<Object>();
		mGroups = null;
		if (!list.isEmpty() && list.get(0) instanceof ArrayList) {
			mGroups = (List<ArrayList<XLFile>>) list;
			for (ArrayList<XLFile> group : mGroups) {
				if (group.isEmpty())
					continue;
				mRows.add(group.get(0).getLastModified("yyyy-MM-dd"));
				addGridRows(group);
				mFileList.addAll(group);
			}
		} else {
			for (Object o : list) {
				mFileList.add((XLFile) o);
				mRows.add(o);
			}
		}
		refresh();
	}

	/** Cuts files into rows of mColumns thumbnails. */
	protected void addGridRows(List<XLFile> files) {
		for (int i = 0; i < files.size(); i += mColumns) {
			mRows.add(new ArrayList<XLFile>(files.subList(i, Math.min(files.size(), i + mColumns))));
		}
	}

	/**
	 * Shows the list, or when there is nothing: the disk "on the plate" view on the disk side
	 * while the device reports no storage, else the empty view.
	 */
	protected void refresh() {
		mAdapter.notifyDataSetChanged();
		if (!mRows.isEmpty()) {
			mEmptyLayout.setVisibility(View.GONE);
			mOnPlate.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			boolean plate = mLoaded && mLocation == 1 && !BrothersApplication.hasStorageByte;
			mOnPlate.setVisibility(plate ? View.VISIBLE : View.GONE);
			mEmptyLayout.setVisibility(plate || !mLoaded ? View.GONE : View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}

	@Override
	public void switchMode(int mode) {
		if (mode == MODE_EDIT) {
			mEditMode = true;
		} else if (mode == MODE_NORMAL) {
			mEditMode = false;
			FileManagerUtil.unselectAll(mFileList);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public List<XLFile> getSelectedFiles() {
		List<XLFile> list = new ArrayList<XLFile>();
		for (XLFile f : mFileList) {
			if (f.selected)
				list.add(f);
		}
		return list;
	}

	@Override
	public void selectAll() {
		for (XLFile f : mFileList) {
			f.selected = true;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void unselectAll() {
		FileManagerUtil.unselectAll(mFileList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void resetUiMode() {
		reloadItems(false);
	}

	@Override
	public void clearDate() {
		mLoaded = false;
		mFileList = new ArrayList<XLFile>();
		mRows = new ArrayList<Object>();
		mGroups = null;
		refresh();
	}

	@Override
	public void smoothScrollToPosition(int position) {
		mList.smoothScrollToPosition(position);
	}

	/**
	 * Scrolls to the row of the file with this name (or path); before the first load the name
	 * waits for it.
	 */
	@Override
	public void selFile(String path) {
		if (!mLoaded) {
			mPendingSel = path;
			return;
		}
		for (int i = 0; i < mRows.size(); i++) {
			if (rowHolds(mRows.get(i), path)) {
				mList.setSelection(i);
				return;
			}
		}
	}

	private boolean rowHolds(Object row, String path) {
		if (row instanceof XLFile) {
			XLFile f = (XLFile) row;
			return path.equals(f.getName()) || path.equals(f.mPath);
		} else if (row instanceof List) {
			for (Object o : (List<?>) row) {
				if (o instanceof XLFile && rowHolds(o, path))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = mAdapter.getItem(position);
		if (row instanceof XLFile) {
			onFileClick((XLFile) row);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object row = mAdapter.getItem(position);
		if (row instanceof XLFile) {
			return onFileLongClick((XLFile) row);
		}
		return false;
	}

	protected void onFileClick(XLFile item) {
		if (mEditMode) {
			item.selected = !item.selected;
			mAdapter.notifyDataSetChanged();
		} else {
			openFile(item);
		}
	}

	protected boolean onFileLongClick(XLFile item) {
		if (mEditMode)
			return false;
		ClickHelper.longClick(item, false);
		return true;
	}

	/**
	 * Pictures go to the viewer with every picture shown here; music plays with this list as the
	 * play list; the rest opens directly, or from the cache when it is on the disk and can't be
	 * opened over the network.
	 */
	protected void openFile(XLFile item) {
		XLFileTypeUtil.EFileCategoryType type = item.getType();
		if (type == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
			ArrayList<XLFile> pictures = new ArrayList<XLFile>();
			for (XLFile f : mFileList) {
				if (f.getType() == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY)
					pictures.add(f);
			}
			int index = pictures.indexOf(item);
			if (mGroups != null && mContext instanceof Activity) {
				FileOperationHelper.openPicture((Activity) mContext, mGroups, index, item, 0);
			} else {
				FileOperationHelper.openPicture(mContext, pictures, index);
			}
		} else if (type == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY) {
			MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
			proxy.init();
			List<XLFile> music = new ArrayList<XLFile>();
			for (XLFile f : mFileList) {
				if (f.getType() == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY)
					music.add(f);
			}
			proxy.playFileList(music, music.indexOf(item));
		} else if (!FileOperationHelper.openFile(item, mContext)) {
			// A disk document other than .txt opens from the cache, as in the all-files list.
			BaseMainActivity activity = (BaseMainActivity) mContext;
			activity.downloadFileToDO(mContext, item, activity.DOWN_TO_OPEN);
		}
	}

	protected void displayThumb(ImageView iv, XLFile item) {
		if (item.getType() == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
			String url = item.mLocation == XLFile.LOCATION_WIFI_UDISK ? FileInfoUtils.encodeUri(BaseValue.Host + item.mPath)
					: "file://" + item.mPath;
			mImageLoader.displayImage(url, iv, mLoaderOptions, null);
		} else {
			mImageLoader.cancelDisplayTask(iv);
			iv.setImageResource(XLFileTypeUtil.getFileLogo(item, item.mLocation));
		}
	}

	/** The view type of an adapter row; subclasses add their own rows from ROW_TYPES on. */
	protected int rowType(Object row) {
		if (row instanceof String)
			return ROW_HEADER;
		if (row instanceof List)
			return ROW_PICTURES;
		return ROW_FILE;
	}

	/** Rows the list itself handles clicks for; grid rows handle their own cells. */
	protected boolean rowClickable(int type) {
		return type == ROW_FILE;
	}

	protected View getRowView(Object row, View convertView, ViewGroup parent) {
		switch (rowType(row)) {
		case ROW_HEADER:
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.file_group_header, parent, false);
			((TextView) convertView.findViewById(R.id.tv_group_title)).setText((String) row);
			return convertView;
		case ROW_PICTURES:
			return getGridRowView((List<?>) row, convertView);
		default:
			return getFileRowView((XLFile) row, convertView, parent);
		}
	}

	private View getFileRowView(XLFile item, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.file_item, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_file_name);
		TextView size = (TextView) convertView.findViewById(R.id.tv_file_size);
		TextView date = (TextView) convertView.findViewById(R.id.tv_file_date);
		TextView check = (TextView) convertView.findViewById(R.id.cb_file);
		convertView.findViewById(R.id.tv_upper_name).setVisibility(View.GONE);
		displayThumb(icon, item);
		name.setText(item.getName());
		date.setText(item.getLastModified("yyyy-MM-dd"));
		size.setText(ConvertUtil.convertFileSize(item.mSize, 2));
		check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		check.setSelected(item.selected);
		return convertView;
	}

	/** A row of thumbnails: each cell opens or selects its own picture. */
	private View getGridRowView(List<?> files, View convertView) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mColumns; i++) {
				View cell = mInflater.inflate(R.layout.file_picture_cell, row, false);
				row.addView(cell, new LinearLayout.LayoutParams(mCellSize, mCellSize));
			}
		}
		for (int i = 0; i < mColumns; i++) {
			View cell = row.getChildAt(i);
			if (i >= files.size()) {
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				continue;
			}
			final XLFile item = (XLFile) files.get(i);
			cell.setVisibility(View.VISIBLE);
			displayThumb((ImageView) cell.findViewById(R.id.iv_icon), item);
			TextView check = (TextView) cell.findViewById(R.id.cb_file);
			check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
			check.setSelected(item.selected);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFileClick(item);
				}
			});
			cell.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return onFileLongClick(item);
				}
			});
		}
		return row;
	}

	protected class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return ROW_TYPES;
		}

		@Override
		public int getItemViewType(int position) {
			return rowType(mRows.get(position));
		}

		@Override
		public boolean isEnabled(int position) {
			return rowClickable(getItemViewType(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(mRows.get(position), convertView, parent);
		}
	}
}
