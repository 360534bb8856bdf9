/*
 * A composite view that inflates one layout and switches its content area between an
 * image-and-text block, a two-state toggle button and a checkbox. Toggle and checkbox clicks both
 * report through the single onToogleClickListener, while the toggle's on/off value lives in
 * toogle_on and the checkbox's in the button's own selected flag. The toggle either flips itself
 * on click or, with auto state off, only reports the wanted state and waits for setToogleState.
 * setTextandImageState works only while the image-and-text block is showing.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

public class CustomButtonView1 extends LinearLayout {

	private TextView mTitle, mSummary;
	private Context mContext;
	private LinearLayout ll_image_tv;
	private RelativeLayout rlyt_common_item;
	private ImageView ivGoto, iv_refreshing ,iv_title;
	private TextView tv_summary_mid;
	private ImageButton ib_toogle, ib_checkbox;

	/**
	 * Starts false, yet no open or close drawable is applied until setToogleState runs, so the
	 * toggle's first look comes from the layout.
	 */
	private boolean toogle_on = false;
	/**
	 * Shared by the toggle and the checkbox; while null, clicks still update the view but notify
	 * nobody.
	 */
	private onToogleClickListener toogleListener = null;

	public interface onToogleClickListener {
		public void onClick(boolean is_on);
	}

	private Animation circleAnim;
	
	// /控制开关的状态如何变化：
	// true : 通过小开关的点击侦听器来实现，并执行onToogleClickListener(如果设置了的话)
	// false:通过调用setToogleState()来实现，并执行onToogleClickListener(如果设置了的话)
	private boolean enableAutoToogleState = true;
	
	// /小开关开/关状态的图片资源
	private int toogleOpenImageId=R.drawable.dm_lib_wifi_togglebutton_open;
	private int toogleCloseImageId=R.drawable.dm_lib_wifi_togglebutton_close;

	public enum Style {
		TOP, BOTTOM, FULL
	}

	/**
	 * These two values are the only ones setTextandImageState accepts; any other int makes it
	 * throw.
	 */
	public final static int TYPE_REFRESH = 0;
	public final static int TYPE_SUMMARY = 1;

	public void setOnToogleClickListener(onToogleClickListener listener) {
		toogleListener = listener;
	}

	/**
	 * 小开关的状态：true-开,false-关
	 * 
	 * @return true:开
	 */
	public boolean isToogle_on() {
		return toogle_on;
	}

	public CustomButtonView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public CustomButtonView1(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	private void initView(Context mContext) {
		View mView = ViewUtils
				.getLayoutFromRes(mContext, R.layout.dm_lib_wifi_common_item_text_lr_image_r);
		tv_summary_mid = (TextView) mView.findViewById(R.id.tv_summary_mid);
		mTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mSummary = (TextView) mView.findViewById(R.id.tvSummary);
		ib_toogle = (ImageButton) mView.findViewById(R.id.ib_toogle);
		ib_checkbox = (ImageButton) mView.findViewById(R.id.ib_checkbox);
		// Loaded once here and restarted on each TYPE_REFRESH call, so every refresh reuses the
		// same Animation object.
		circleAnim = AnimationUtils.loadAnimation(this.mContext,R.anim.title_loading_circle_anim);
		
		ib_toogle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto mode flips, redraws and notifies in one step, e.g. toogle_on false leads to
				// setToogleState(true, true), the open drawable is shown and the listener gets
				// true.
				if (enableAutoToogleState) {
					if (!toogle_on) {
						setToogleState(true, true);
					} else {
						setToogleState(false, true);
					}
				} else {
					// Manual mode only reports the requested opposite state; toogle_on and the
					// image stay as they are until the owner calls setToogleState.
					if (toogleListener != null)
						toogleListener.onClick(!toogle_on);
				}
			}
		});

		ib_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked value is read from and written to the view's selected flag,
				// independent of toogle_on, and the listener receives the new value.
				boolean selected = ib_checkbox.isSelected();
				ib_checkbox.setSelected(!selected);
				if (toogleListener != null)
					toogleListener.onClick(!selected);
			}
		});

		ll_image_tv = (LinearLayout) mView.findViewById(R.id.ll_image_tv);
		rlyt_common_item = (RelativeLayout) mView
				.findViewById(R.id.rlyt_common_item);
		ivGoto = (ImageView) mView.findViewById(R.id.iv_goto);
		iv_refreshing = (ImageView) mView.findViewById(R.id.iv_refreshing);
		iv_title=(ImageView)mView.findViewById(R.id.iv_title);
		// The inflated layout fills this LinearLayout in both directions.
		LayoutParams mParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		
		addView(mView, mParams);
	}

	/**
	 * 控件上背景的样式，包括置顶，置底和整体
	 */
	public void setBackground(Style s) {
		switch (s) {
			case TOP:
				rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item_top);
				break;
			case BOTTOM:
				rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item_bottom);
				break;
			case FULL:
				rlyt_common_item.setBackgroundResource(R.drawable.dm_lib_wifi_selector_custom_item);
				break;
			default:
				break;
		}
	}

	/**
	 * 控件上文本的标题
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 控件上文本的摘要
	 */
	public void setSummary(String summary) {
		mSummary.setText(summary);
	}
	
	public TextView getSummaryMidTV() {
		return tv_summary_mid;
	}

	/**
	 * 图文模式下切换显示刷新动画或摘要
	 * paratype==CustomButtonView1.TYPE_REFRESH : 显示刷新动画
	 * paratype==CustomButtonView1.TYPE_SUMMARY : 显示摘要
	 * 
	 * @param paratype
	 */
	public void setTextandImageState(int paratype) throws Exception{
		// Precondition: the image-and-text block must be visible, meaning setToTextandImage was
		// used rather than setToToogle or setCheckBoxShow(true), otherwise an Exception is thrown.
		if(ll_image_tv.getVisibility()==View.VISIBLE){
			if(paratype == TYPE_REFRESH){
				iv_refreshing.startAnimation(circleAnim);
				iv_refreshing.setVisibility(View.VISIBLE);
				mSummary.setVisibility(View.INVISIBLE);
			}else if(paratype == TYPE_SUMMARY){
				iv_refreshing.clearAnimation();
				iv_refreshing.setVisibility(View.INVISIBLE);
				mSummary.setVisibility(View.VISIBLE);
			}else{
				throw new Exception("para type error: not TYPE_REFRESH or TYPE_SUMMARY");
			}
		}else{
			throw new Exception("cur mode is not TextandImage");
		}
	}
	
	public ImageView getTitleIV(){
		return iv_title;
	}

	/**
	 * 将控件内容区域换成小开关
	 */
	public void setToToogle() {
		// The checkbox is left as it is, so after an earlier setCheckBoxShow(true) both it and the
		// toggle are visible.
		ib_toogle.setVisibility(View.VISIBLE);
		ll_image_tv.setVisibility(View.GONE);
	}

	/**
	 * 显示控件CheckBox default:not visible
	 * 
	 * @param isShow: isShow==true -> visible
	 */
	public void setCheckBoxShow(boolean isShow) {
		if (isShow) {
			ib_checkbox.setVisibility(View.VISIBLE);
			ib_toogle.setVisibility(View.GONE);
			ll_image_tv.setVisibility(View.GONE);
		}else{
			// Hiding the checkbox does not bring back the toggle or the image-and-text block; call
			// setToToogle or setToTextandImage afterwards.
			ib_checkbox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置控件CheckBox 是否被选中
	 * default:not selected
	 * @param isSelected: isSelected==true -> selected
	 */
	public void setCheckBoxSelected(boolean isSelected) {
		ib_checkbox.setSelected(isSelected);
	}

	/**
	 * 将控件内容区域换成文本和图片
	 */
	public void setToTextandImage() {
		ib_toogle.setVisibility(View.GONE);
		ll_image_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置小开关的状态如何变化
	 * 
	 * @param enabled
	 *            true : 通过小开关的点击侦听器来实现，并执行onToogleClickListener(如果设置了的话)
	 *            false:通过调用setToogleState()来实现，并执行onToogleClickListener(如果设置了的话)
	 */
	public void setEnableAutoToogleState(boolean enabled) {
		enableAutoToogleState = enabled;
	}
	
	/**
	 * Only stores the ids; the shown drawable changes on the next setToogleState call.
	 */
	public void setToogleButtonStyle(int toogleOpenImageId,int toogleCloseImageId){
		this.toogleCloseImageId=toogleCloseImageId;
		this.toogleOpenImageId=toogleOpenImageId;
	}

	/**
	 * 设置小开关的开关状态
	 * 
	 * @param toogle_on
	 *            true->置为开启状态 false->置为关闭状态
	 * @param callOnClickListenerCallback
	 *            为true则该函数调用以后，onToogleClickListener也会立即执行
	 */
	public void setToogleState(boolean toogle_on,
			boolean callOnClickListenerCallback) {
		// toogle_on and the drawable are updated before notifying, so a listener that reads
		// isToogle_on sees the new value.
		if (!toogle_on) {
			this.toogle_on = false;
			ib_toogle.setBackgroundDrawable(mContext.getResources().getDrawable(
					toogleCloseImageId));
		} else {
			this.toogle_on = true;
			ib_toogle.setBackgroundDrawable(mContext.getResources().getDrawable(
					toogleOpenImageId));
		}
		// Pass false when applying a state the listener itself asked for in manual mode, or the
		// listener is called again for its own change.
		if (callOnClickListenerCallback) {
			if (toogleListener != null)
				toogleListener.onClick(this.toogle_on);
		}
	}
}
