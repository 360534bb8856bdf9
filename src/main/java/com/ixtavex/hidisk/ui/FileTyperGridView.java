/*
 * A vertical grid of category tiles, three per row, each showing an icon and "name(count)", built
 * at construction from the parallel FileManagerUtil tables. Each tile is tagged with its
 * FileTypeGroup, which holds the count. refreshGrid, resetGrid, addFile and subtractFile all find
 * and change counts through those tags. Rows share the height equally, recomputed whenever a row
 * is added. addFile and subtractFile change counts only, so a refreshGrid call is needed to show
 * them.
 */
package com.ixtavex.hidisk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.ArrayList;
import java.util.List;

public class FileTyperGridView extends LinearLayout implements View.OnClickListener {
	private final int MAX_COLUMNS = 3;
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Its size before each add decides whether a new row is started.
	 */
	private ArrayList<FileTypeGroup> mFileTypleItemList = new ArrayList<FileTypeGroup>();
	private Context mContext = null;
	private ArrayList<LinearLayout> mRows = new ArrayList<LinearLayout>();
	/**
	 * Holds the last added group whose category is the download category.
	 */
	private FileTypeGroup mThunderGroup;
	private ArrayList<View> mGrids = new ArrayList<View>();
	


	public FileTyperGridView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FileTyperGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FileTyperGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		setWeightSum(1.0f);
		setOrientation(LinearLayout.VERTICAL);
		initData();
	}

	public void addFileTyperItem(FileTypeGroup fileType) {
		addItemView(fileType);
	}

	/**
	 * Assumes TYPE_ICON and TYPE_NAME are at least as long as TYPE_IDs; every tile starts with a
	 * count of 0.
	 */
	private void initData() {
		for (int i = 0; i < FileManagerUtil.TYPE_IDs.length; i++) {
			FileTypeGroup item = new FileTypeGroup(FileManagerUtil.TYPE_ICON[i], getContext().getString(FileManagerUtil.TYPE_NAME[i]), 0,
					FileManagerUtil.TYPE_IDs[i]);
			addFileTyperItem(item);
		}
	}

	private void addItemView(FileTypeGroup fileType) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridItem = inflater.inflate(R.layout.filemanager_type_item, null);
		ImageView icon = (ImageView) gridItem.findViewById(R.id.filemanager_item_img);
		TextView text = (TextView) gridItem.findViewById(R.id.filemanager_item_icon);
		gridItem.setBackgroundResource(R.drawable.filemanager_typer_bg_selector);
		String textName = fileType.mName + "(" + fileType.mCount + ")";

		text.setText(textName);
		icon.setImageResource(fileType.mIcon);

		int count = mFileTypleItemList.size();

		// A new row opens every third item: with 7 items, items 0, 3 and 6 each start a row,
		// giving rows of 3, 3 and 1.
		if ((count % MAX_COLUMNS) == 0) {
			LinearLayout row = addRow();
			this.addView(row);
		}

		LinearLayout lastRow = mRows.get(mRows.size() - 1);
		// Zero width with weight 1 in a row whose weightSum is 3 makes each tile a third of the
		// row; a short last row leaves its remaining thirds empty.
		LayoutParams params = new LayoutParams(0, LayoutParams.FILL_PARENT);
		// Converts 3 dp to pixels, so the gap is the same physical size on any screen density.
		int margin = DipPixelUtil.dip2px(getContext(), 3);
		params.weight = 1;
		params.setMargins(margin, margin, margin, margin);

		lastRow.addView(gridItem, params);
		gridItem.setTag(fileType);
		gridItem.setOnClickListener(this);
		mGrids.add(gridItem);
		mFileTypleItemList.add(fileType);
		
		if (fileType.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILES_DOWNLOAD_CATEGORY){
			
			mThunderGroup = fileType;
		}
	}

	/**
	 * The row is recorded before setRowWeight runs so that its weight is included; its height of 0
	 * lets the weight decide the height.
	 */
	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		mRows.add(row);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(MAX_COLUMNS);
		setRowWeight();

		return row;
	}

	private void setRowWeight() {
		// Each row gets 1/n of the height: with 3 rows each weight is about 0.333, summing to the
		// 1.0 weightSum set in init. The existing params are changed in place, and the addView
		// that follows in addItemView triggers the new layout.
		float weight = 1.0f / mRows.size();

		for (int i = 0; i < mRows.size(); i++) {
			LinearLayout layout = mRows.get(i);
			LinearLayout.LayoutParams params = (LayoutParams) layout.getLayoutParams();
			params.weight = weight;
		}
	}

	public interface OnScanChangeListener {

		void onScanStart();

		void onScanning();

		void onScanEnd();

	}

	

	@Override
	public void onClick(View v) {
		XLLog.log(TAG, "mItemClickable:" + (!FileManagerFace.getInstance().isRunning()));
		FileTypeGroup item = (FileTypeGroup) v.getTag();
		if (item instanceof FileTypeGroup) {
		}
	}

	/**
	 * For each tile, copies the count from every entry in types with the same category; if several
	 * match, the last wins, and tiles with no match keep their count. Then rewrites every label.
	 */
	public void refreshGrid(List<FileTypeGroup> types) {
		for (int i = 0; i < mGrids.size(); i++) {
			View gridItem = mGrids.get(i);
			FileTypeGroup item = (FileTypeGroup) gridItem.getTag();

			for (int j = 0; j < types.size(); j++) {
				if (item.mType.equals(types.get(j).mType)) {
					item.mCount = types.get(j).mCount;
					XLLog.log(TAG, "type:" + item.mType + " name:" + item.mName + " count:" + item.mCount);
				}
			}

			TextView icon = (TextView) gridItem.findViewById(R.id.filemanager_item_icon);
			String text = item.mName + "(" + item.mCount + ")";
			icon.setText(text);
		}
	}

	/**
	 * Only relabels tiles from their current counts, which is how changes from addFile or
	 * subtractFile become visible.
	 */
	public void refreshGrid() {
		for (int i = 0; i < mGrids.size(); i++) {
			View gridItem = mGrids.get(i);
			FileTypeGroup item = (FileTypeGroup) gridItem.getTag();

			TextView icon = (TextView) gridItem.findViewById(R.id.filemanager_item_icon);
			String text = item.mName + "(" + item.mCount + ")";
			icon.setText(text);
		}
	}

	/**
	 * Sets every count to zero and relabels at once.
	 */
	public void resetGrid() {
		for (int i = 0; i < mGrids.size(); i++) {
			View gridItem = mGrids.get(i);
			FileTypeGroup item = (FileTypeGroup) gridItem.getTag();

			item.mCount = 0;

			TextView icon = (TextView) gridItem.findViewById(R.id.filemanager_item_icon);
			String text = item.mName + "(" + item.mCount + ")";
			icon.setText(text);
		}
	}

	/**
	 * Increments the count of each tile whose category equals the file's category; labels stay
	 * unchanged until refreshGrid().
	 */
	public void addFile(XLFile file) {
		for (int i = 0; i < mGrids.size(); i++) {
			View gridItem = mGrids.get(i);
			FileTypeGroup item = (FileTypeGroup) gridItem.getTag();

			if (item.mType.equals(file.mType)) {
				item.mCount++;
			}
		}
	}

	/**
	 * Decrements the matching tile's count with no lower bound, so more subtractions than
	 * additions make it negative; labels are not updated here.
	 */
	public void subtractFile(XLFile file) {
		for (int i = 0; i < mGrids.size(); i++) {
			View gridItem = mGrids.get(i);
			FileTypeGroup item = (FileTypeGroup) gridItem.getTag();

			if (item.mType.equals(file.mType)) {
				item.mCount--;
			}
		}
	}
}
