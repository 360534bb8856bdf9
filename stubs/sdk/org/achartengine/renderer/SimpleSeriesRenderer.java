/* Stand-in for AChartEngine's SimpleSeriesRenderer (not served by any registry): the colour of one pie slice. */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int mColor = 0xFF0000FF;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/** The stand-in view draws no legend, so this changes nothing. */
	public void setShowLegendItem(boolean showLegend) {
	}
}
