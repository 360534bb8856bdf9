/* Stand-in for AChartEngine's CategorySeries (not served by any registry): the values of a pie, in the order added. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final List<Double> mValues = new ArrayList<Double>();

	/** The title and the category names are never drawn, so they are not kept. */
	public CategorySeries(String title) {
	}

	public synchronized void add(String category, double value) {
		mValues.add(value);
	}

	public synchronized int getItemCount() {
		return mValues.size();
	}

	public synchronized double getValue(int index) {
		return mValues.get(index);
	}
}
