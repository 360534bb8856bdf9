/*
 * Inflates a fixed layout directly into this RelativeLayout. All three standard view constructors
 * do the same setup, so the view works when built in code and when inflated from XML.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dm.hidisk.R;

public class NoUDiskView extends RelativeLayout {
	private Context mContext = null ; 

	public NoUDiskView(Context context) {
		super(context);
		mContext = context ;
		initView() ; 
	}
	
	public NoUDiskView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context ;
		initView() ; 
	}

	public NoUDiskView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		mContext = context ;
		initView() ; 
	}
	
	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the parent attaches the layout's views as children of this view.
		ViewGroup root = (ViewGroup)mInflater.inflate(R.layout.no_udisk_view, this);
	}

}
