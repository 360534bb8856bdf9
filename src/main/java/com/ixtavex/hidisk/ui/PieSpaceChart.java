/*
 * Draws a pie chart of storage use in seven fixed categories: music, video, image, doc, zip, other
 * and free. Each category has its own color. The constructor fills the series and the matching
 * renderers. The showAt overloads add the chart view to a LinearLayout, and all of them end up in
 * the version that takes explicit layout params.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieSpaceChart {
	private CategorySeries mSeries = new CategorySeries(""); 
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView = null;
	public PieSpaceChart(Context context,
			double dbMusic,double dbVideo,double dbImage,double dbDoc,double dbZip,double dbOther,double free,
			int clrMusic,int clrVideo,int clrImage,int clrDoc,int clrZip,int clrOther,int clrFree) {
		// The view is created before the data is added but uses the same series and renderer
		// objects; showAt repaints it after adding it to the layout.
		mChartView= ChartFactory.getPieChartView(context, mSeries, mRenderer);
		mSeries.add("music", dbMusic);
		mSeries.add("video", dbVideo);
		mSeries.add("image", dbImage);
		mSeries.add("doc", dbDoc);
		mSeries.add("zip", dbZip);
		mSeries.add("other", dbOther);
		mSeries.add("free", free);
		
		// Renderers are matched to slices by position, so this order must stay the same as the
		// series order above: the first color goes to music, the last to free.
		SimpleSeriesRenderer mCol0 = new SimpleSeriesRenderer();
		mCol0.setColor(clrMusic);
		mCol0.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol0);
		
		SimpleSeriesRenderer mCol1 = new SimpleSeriesRenderer();
		mCol1.setColor(clrVideo);
		mCol1.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol1);
		
		SimpleSeriesRenderer mCol2 = new SimpleSeriesRenderer();
		mCol2.setColor(clrImage);
		mCol2.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol2);
		
		SimpleSeriesRenderer mCol3 = new SimpleSeriesRenderer();
		mCol3.setColor(clrDoc);
		mCol3.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol3);
		
		SimpleSeriesRenderer mCol4 = new SimpleSeriesRenderer();
		mCol4.setColor(clrZip);
		mCol4.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol4);
		
		SimpleSeriesRenderer mCol5 = new SimpleSeriesRenderer();
		mCol5.setColor(clrOther);
		mCol5.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol5);
		
		SimpleSeriesRenderer mCol6 = new SimpleSeriesRenderer();
		mCol6.setColor(clrFree);
		mCol6.setShowLegendItem(false);
		mRenderer.addSeriesRenderer(mCol6);
		
		// Rotates the chart so the first slice starts at the top rather than at the right-hand
		// side.
		mRenderer.setStartAngle(-90);
		
		// Legend, labels, values, panning and zooming are all turned off, so the chart shows only
		// colored slices.
		mRenderer.setShowLegend(false);
		mRenderer.setShowLabels(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setDisplayValues(false);
		mRenderer.setZoomEnabled(false);
	}
	public void showAt(LinearLayout vGroup,ViewGroup.LayoutParams param) {
		vGroup.addView(mChartView,param);
		mChartView.repaint();
	}
	
	public void showAt(LinearLayout vGroup) {
		// -1 is MATCH_PARENT for both width and height.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, -1) ;
		showAt(vGroup, param); 
	}

	public void showAt(LinearLayout vGroup, int width, int height) {
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, height) ;
		showAt(vGroup, param); 
	}
}
