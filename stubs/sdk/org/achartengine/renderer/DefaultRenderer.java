/* Stand-in for AChartEngine's DefaultRenderer (not served by any registry): the slice renderers and the start angle of the stand-in pie. */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float mStartAngle;

	public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public synchronized int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	/** Degrees, clockwise from 3 o'clock, where the first slice begins. */
	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	// The stand-in view never draws a legend, labels or values, and never pans or zooms, so
	// these settings change nothing.
	public void setShowLegend(boolean showLegend) {
	}

	public void setShowLabels(boolean showLabels) {
	}

	public void setDisplayValues(boolean display) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean enabled) {
	}
}
