/*
 * Draws a horizontal storage-usage bar in three layers: a background strip across the full view, a
 * foreground strip whose width is progress scaled against max, and coloured segments for each
 * ProportionInfo laid end to end from the left edge. Widths come from getWidth, which maps a size
 * to pixels using the width captured in onMeasure. setProportion only accepts segments whose sizes
 * sum to no more than the current progress, so setMax and setProgress should be called before it.
 * The accepted list is then sorted in place, largest first, and drawn on the next onDraw.
 */
package com.dm.utils.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProportionVolumeBar extends View {
	public static final int Default_Color_Document = 0xffd8b446; //文档
	public static final int Default_Color_Apk = 0xff987fca; //安装包
	public static final int Default_Color_Music = 0xffed8ca1; //音乐
	public static final int Default_Color_Video = 0xff9ecd71; //视频
	public static final int Default_Color_Image = 0xff47a2d8; //图像
	private static final int DEFAULTCOLOR = 0xff80e3ec; //蓝色
	private static final int DEFAULTRADIUS = 0; //默认的进度条圆角半径。
	private static final int DEFAULTBACKGROUNDCOLOR = 0xffddf7ff; //进度条背景默认颜色。

	private Context context;
	private int viewWidth; //显示组件的宽
	private int viewHeight; //显示组件的高
	private int backgroundColor; //背景颜色
	private long max; //进度条最大值
	private long progress; //进度条当前值
	private int color; //进度条颜色
	private float radius; //进度条圆角半径
	/**
	 * Segments drawn over the foreground, set only through setProportion; while null, no segments
	 * are drawn.
	 */
	private List<ProportionInfo> piList;

	public ProportionVolumeBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ProportionVolumeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ProportionVolumeBar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		this.setBackgroundColor(DEFAULTBACKGROUNDCOLOR);
		this.setColor(DEFAULTCOLOR);
		this.setRadius(DEFAULTRADIUS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stores the raw sizes from the measure specs; every rectangle in onDraw is built from
		// these, so nothing is drawn to scale until the view has been measured.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returns false and keeps the previous list when the input is null, empty, or totals more than
	 * progress; e.g. with progress 800, sizes 300 and 400 (total 700) are accepted and the
	 * caller's list is reordered to 400, 300.
	 */
	public synchronized boolean setProportion(List<ProportionInfo> proportionInfoList){

		if(proportionInfoList!=null&&proportionInfoList.size()>0){
			long total=0;
			for(ProportionInfo mProportionInfo:proportionInfoList){
				total+=mProportionInfo.getSize();
			}
			Log.d(""+this.getClass().getName(), "total = "+total+";progress = "+progress);
			if(total<=progress){
				piList=proportionInfoList;
				Collections.sort(piList, new ComparatorProportionInfo());
				invalidate();
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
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

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
		this.invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Overrides View.setBackgroundColor: the colour is only stored here and painted by onDraw,
	 * and, as with setColor and setRadius, no redraw is requested.
	 */
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	private static final int MIN_THUMB_HEIGHT=20;//滚动条最小高度
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(this.getBackgroundColor());
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		//=========================================画背景条===============================
		Rect r=this.getViewRect();
		RectF viewBounus=new RectF(r);
		
		Path path = new Path();
		RectF bounds=new RectF(viewBounus);
		// Clipping to a rounded rectangle with the configured radius rounds the corners of
		// everything drawn after it, including the foreground and the segments; with the default
		// radius 0 the clip is a plain rectangle.
		path.addRoundRect(bounds, this.getRadius(), this.getRadius(), Path.Direction.CW);
		canvas.clipPath(path);
		Log.d(""+this.getClass().getName(), "画背景 r = "+r+";max = "+this.max);
		canvas.drawRect(r, paint);
		
		//=========================================画滚动条===============================
		r=this.getForegroundRect();
		paint.setColor(this.getColor());
		Log.d(""+this.getClass().getName(), "话前景 r = "+r+";progress = "+progress);
		canvas.drawRect(r,paint);
		
		if(piList!=null){
			drawProportion(canvas, paint, piList);
		}
		
	}
	
	private void drawProportion(Canvas canvas,Paint paint,List<ProportionInfo> piList){

		int start=0;
		int end=0;
		Rect r=getViewRect();
		Log.d(""+this.getClass().getName(), "话drawProportion piList = "+piList);
		for(ProportionInfo mProportionInfo:piList){
			// Every segment gets at least 1 pixel so small sizes stay visible; each starts where
			// the previous one ended and spans the full view height.
			int currentSize=getWidth(mProportionInfo.size);
			if(currentSize==0) currentSize=1;
			end+=currentSize;
			
			paint.setColor(mProportionInfo.getColor());
			
			r.left=start;
			r.right=end;
			Log.d(""+this.getClass().getName(), "r = "+r);
			canvas.drawRect(r,paint);
			
			start=end;
		}
	
	}
	
	private Rect getForegroundRect(){
		Rect r=new Rect();
		r.left=0;
		r.top=0;
		r.bottom=viewHeight;
		if(this.max!=0){
			r.right=getWidth(this.progress);
		}
		return r;
	}
	
	/**
	 * Scales size to pixels as viewWidth * size / max in long arithmetic before truncating to int;
	 * e.g. width 300, max 1000 and size 250 give 75. Returns 0 when max is not positive.
	 */
	private int getWidth(long size){
		if(max>0){
			return (int) (viewWidth*size/max);
		}else{
			return 0;
		}
	}
	
	private Rect getViewRect(){
		Rect r=new Rect();
		r.left=0;
		r.top=0;
		r.right=this.getViewWidth();
		r.bottom=this.viewHeight;
		return r;
	}
	
	public static class ProportionInfo {
		long size;
		int color;

		public ProportionInfo(long size, int color) {
			this.size = size;
			this.color = color;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	// Orders proportions by size, largest first
	public class ComparatorProportionInfo implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			ProportionInfo plhs=(ProportionInfo)lhs;
			ProportionInfo prhs=(ProportionInfo)rhs;
			// Only the sign of the negated difference is returned, as -1, 0 or 1, instead of the
			// long difference itself, which need not fit an int.
			long temp=(plhs.size-prhs.size)*-1;
			return temp>0?1:(temp<0?-1:0);
		}
		
	}
}
