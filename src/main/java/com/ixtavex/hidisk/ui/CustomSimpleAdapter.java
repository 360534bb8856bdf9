/*
 * Binds rows of a SimpleAdapter directly from a list of HashMaps, pairing each key in from with a
 * view id in to: a CheckBox gets its checked state, a TextView gets text parsed as HTML and an
 * ImageView gets a drawable resource. Controls whose ids are in setClickListenerData get a tag map
 * holding the row position and their own id, and all share one CustomOnClickListener, so that one
 * listener can tell which row and which control was clicked. checkedIndex marks a single row with
 * a highlight background; all other rows get the normal selector.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dm.hidisk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSimpleAdapter extends SimpleAdapter{
	/**
	 * The constructor casts the data list to this type, so callers must pass an ArrayList of
	 * HashMaps; getCount and getView read it directly.
	 */
	private ArrayList<HashMap<String, Object>> mListData;
	private LayoutInflater mInflater;
	private int mResource;
	private String[] fromData;
	private int[] toView;
	//如果需要为某些控件添加点击事件，则将控件添加此处
	private int[] setClickListenerData;
	private CustomOnClickListener mClickListener;
	private int checkedIndex;
	
	public int getCheckedIndex() {
		return checkedIndex;
	}

	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
	}
	
	/**
	 * 装载指定资源的view，可以添加点击事件
	 * @param context
	 * @param data
	 * @param resource
	 * @param from
	 * @param to
	 * @param setClickListenerData
	 * @param clickListener
	 */
	public CustomSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,int[] setClickListenerData,CustomOnClickListener clickListener) {
		super(context, data, resource, from, to);
		//初始化系统布局服务
		mInflater = LayoutInflater.from(context);
		//设置布局资源ID
		mResource = resource;
		//获取数据源列表
		mListData = (ArrayList<HashMap<String, Object>>) data;
		//获取数据变量名
		fromData = from;
		//获取数据填充的View对应的Id
		toView = to;
		//获取需要添加点击事件的控件Id
		this.setClickListenerData = setClickListenerData;
		//初始化自定义点击事件监听器
		this.mClickListener = clickListener;
		// -1 matches no position, so no row is highlighted until setCheckedIndex is called.
		this.checkedIndex=-1;
	}

	@Override
	public int getCount() {
		// The count comes straight from the list, so additions or removals show once the adapter
		// is notified.
		return mListData.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> h = new HashMap<String, Object>();
		h = mListData.get(position);
		
		// A recycled row keeps its old views; the tags, listeners, values and background are all
		// set again below, so nothing from the earlier position remains.
		if(convertView==null){
			//加载指定的view的布局方式例如：listview中每一行的显示样式
			convertView = mInflater.inflate(mResource, null);
		}
		
		//判断是否需要为控件添加事件，并且根据不同控件，来选择是否将数据填充到view中
		if(setClickListenerData!=null){
			for(int j=0;j<setClickListenerData.length;j++){
				//存储需要添加点击事件的控件的Id
				final int k=setClickListenerData[j];
				//使用位置和itemID等变量给View添加一个为了辨别是哪一行的item
				final int p=position;
				
				//视图变量
				View v=convertView.findViewById(k);
				// All three branches tag the control the same way; a control of any other type, or
				// an id not found in the row, gets no listener.
				if(v instanceof CheckBox){
					//复选框
					CheckBox checkBox=(CheckBox)v;
					//存放控件的点击条件
					HashMap<String, Object> hsHashMap=new HashMap<String, Object>();
					// For example, a button in row 3 gets the tag {item_position=3, clicked_id=its
					// id}, which the shared listener reads to find the row and the control.
					hsHashMap.put("item_position", p);
					hsHashMap.put("clicked_id", k);
					checkBox.setTag(hsHashMap);
					//添加自定义点击事件
					checkBox.setOnClickListener(mClickListener);
				}else if(v instanceof Button){
					Button tmp_textView=(Button)v;
					HashMap<String, Object> hsHashMap=new HashMap<String, Object>();
					hsHashMap.put("item_position", p);
					hsHashMap.put("clicked_id", k);
					tmp_textView.setTag(hsHashMap);
					
					tmp_textView.setOnClickListener(mClickListener);
				}else if(v instanceof ImageView){
					ImageView tmp_textView=(ImageView)v;
					HashMap<String, Object> hsHashMap=new HashMap<String, Object>();
					hsHashMap.put("item_position", p);
					hsHashMap.put("clicked_id", k);
					tmp_textView.setTag(hsHashMap);
					
					tmp_textView.setOnClickListener(mClickListener);
				}
			}
		}
		
		//将数据填充到view中
		for (int i = 0; i < toView.length; i++) {
			View v=convertView.findViewById(toView[i]);
			// CheckBox is tested before TextView because CheckBox is a TextView subclass; in the
			// other order a checkbox would get text instead of its checked state. The value must
			// be a Boolean.
			if(v instanceof CheckBox){
				CheckBox checkBox=(CheckBox)v;
				checkBox.setChecked((Boolean) h.get(fromData[i]));
			}else if(v instanceof TextView){
				TextView tmp_textView=(TextView)v;
				// Any value is turned into text with toString and parsed as HTML, so "<b>A</b>"
				// shows a bold A.
				tmp_textView.setText(Html.fromHtml(h.get(fromData[i]).toString()));
			}else if(v instanceof ImageView){
				ImageView tmpImageView=(ImageView)v;
				// The value must be an Integer drawable resource id.
				tmpImageView.setImageResource((Integer) h.get(fromData[i]));
			}
		}
		
		// The background is set on every call, so a recycled view does not keep the highlight from
		// another position.
		if(position==this.getCheckedIndex()){
			convertView.setBackgroundResource(R.color.item_press_color);
		}
		else{
			convertView.setBackgroundResource(R.drawable.common_listview_item_selector);
		}
		
		return convertView;
	}

	@Override
	public ViewBinder getViewBinder() {
		return super.getViewBinder();
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
	}

	@Override
	public void setViewBinder(ViewBinder viewBinder) {
		super.setViewBinder(viewBinder);
	}

	@Override
	public void setViewImage(ImageView v, int value) {
		super.setViewImage(v, value);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		super.setViewImage(v, value);
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}
	
	
}
