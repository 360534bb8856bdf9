/* Stand-in for AChartEngine's GraphicalView (not served by any registry): a plain pie, one slice per series value in the colour of the renderer at the same index; no legend, labels or values. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final CategorySeries mSeries;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mSeries = series;
		mRenderer = renderer;
		mPaint.setStyle(Paint.Style.FILL);
	}

	/** Redraws from the current series and renderer; may be called from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mSeries.getItemCount();
		int colours = mRenderer.getSeriesRendererCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += Math.max(0, mSeries.getValue(i));
		}
		if (total <= 0 || colours == 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		float diameter = Math.min(width, height);
		if (diameter <= 0) {
			return;
		}
		mOval.set(left + (width - diameter) / 2, top + (height - diameter) / 2,
				left + (width + diameter) / 2, top + (height + diameter) / 2);
		float angle = mRenderer.getStartAngle();
		for (int i = 0; i < count; i++) {
			float sweep = (float) (Math.max(0, mSeries.getValue(i)) / total * 360);
			mPaint.setColor(mRenderer.getSeriesRendererAt(i % colours).getColor());
			canvas.drawArc(mOval, angle, sweep, true, mPaint);
			angle += sweep;
		}
	}
}
