package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.R;

/**
 * 文件夹导航条 (breadcrumb): the root name, then one entry per folder below it. A tap on a
 * folder reports its index in the array given to setFoder; a tap on the root reports -1.
 */
public class FolderSelector extends HorizontalScrollView {

	public interface ItemOnClickListener {
		void onClick(int idx);
	}

	private LinearLayout mContainer;
	private ItemOnClickListener mItemOnClickListener;

	public FolderSelector(Context context) {
		super(context);
		init();
	}

	public FolderSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnClickListener(ItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	/**
	 * Rebuilds the trail. folders may be null (the root alone is shown).
	 */
	public void setFoder(String rootName, String[] folders) {
		mContainer.removeAllViews();
		addItem(rootName == null ? "" : rootName, -1, folders == null || folders.length == 0);
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				addItem(folders[i], i, i == folders.length - 1);
			}
		}
		// 显示最后一级
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	private void addItem(String name, final int idx, boolean last) {
		TextView tv = (TextView) inflate(getContext(), R.layout.folder_selector_item, null);
		tv.setText(last ? name : name + " >");
		tv.setSelected(last);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onClick(idx);
				}
			}
		});
		mContainer.addView(tv);
	}
}
