/*
 * Draws a grey, full-width vertical thumb whose position follows progress against max. Its bottom
 * edge sits at progress scaled to the view height, and its height is the view height divided by
 * max but at least the minimum thumb height. Sizes come from onMeasure, and setProgress triggers a
 * redraw while setMax, setColor and setMinThumbHeight do not.
 */
package com.dm.utils.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RightProgressBar extends View {

	private Context context;
	private int viewWidth; //显示组件的宽
	private int viewHeight; //显示组件的高
	private int max; //进度条最大值
	private int progress; //进度条当前值
	private int color; //进度条颜色
	private int minThumbHeight; //滚动条最小高度

	public RightProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public RightProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RightProgressBar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		this.setMinThumbHeight(MIN_THUMB_HEIGHT);
		this.setColor(0xffa9a9a9);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public int getMinThumbHeight() {
		return minThumbHeight;
	}

	public void setMinThumbHeight(int minThumbHeight) {
		this.minThumbHeight = minThumbHeight;
	}
	
	
	private static final int MIN_THUMB_HEIGHT=20;//滚动条最小高度
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(this.getColor());
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		
		Rect r=this.getThumbRect();
		Log.d("", "Rect = "+r.toString());
		canvas.drawRect(r, paint);
	}
	
	private Rect getThumbRect(){
		Rect r=new Rect(0,0,0,0);
		r.left=0;
		r.right=this.getViewWidth();
		r.top=this.getThumbTop();
		r.bottom=this.getThumbBottom();
		return r;
	}
	
	/**
	 * Clamped at 0 so the top never lies above the view; with max 0 both bottom and height equal
	 * the view height, giving top 0.
	 */
	private int getThumbTop(){
		int temp=this.getThumbBottom()-this.getThumbHeight();
		if(temp<0){
			temp=0;
		}
		return temp;
	}
	
	/**
	 * With max 0 the thumb fills the whole height; otherwise e.g. height 400 and max 10 give 40,
	 * while max 50 gives 8, which is raised to the minimum of 20.
	 */
	private int getThumbHeight(){
		int max=this.getMax();
		int h=this.getViewHeight();
		int temp=0;
		if(max!=0){
			temp=h/max;
			temp=temp>this.getMinThumbHeight()?temp:this.getMinThumbHeight();
		}else{
			temp=this.getViewHeight();
		}
		return temp;
	}
	
	/**
	 * Bottom is progress * height / max but never less than the thumb height, so the thumb stays
	 * inside the view; e.g. height 400, max 10 and progress 5 give bottom 200 and top 160, and
	 * progress 0 gives bottom 40 and top 0.
	 */
	private int getThumbBottom(){
		int h=this.getViewHeight();
		int max=this.getMax();
		int p=this.getProgress();
		int temp=0;
		if(max!=0){
			temp=p*h/max;
			temp=temp>this.getThumbHeight()?temp:this.getThumbHeight();
		}else{
			temp=this.getViewHeight();
		}
		return temp;
		 
	}
	
	/**	
	 * @ Title: getValidatePlace
	 * 	  	计算合适的控件位置
	 * @ return int
	 */
	private int getValidatePlace(){
		return this.getViewHeight()-this.getThumbHeight();
	}

}
