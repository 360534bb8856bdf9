package com.ixtavex.hidisk.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dm.hidisk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PieSpaceChartTest {
	/** The disk's space by category: music first from the top, free space last. */
	@Test
	public void slicesStartAtTheTopInCategoryOrder() {
		LinearLayout layout = new LinearLayout(Host.app());
		new PieSpaceChart(Host.app(), 1, 0, 0, 0, 0, 0, 3,
				Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY).showAt(layout, 100, 100);
		View chart = layout.getChildAt(0);
		chart.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);

		ShadowCanvas shadow = shadowOf(canvas);
		assertEquals(7, shadow.getArcPaintHistoryCount());
		ShadowCanvas.ArcPaintHistoryEvent music = shadow.getDrawnArc(0);
		assertEquals(-90f, music.startAngle, 0.01f);
		assertEquals(90f, music.sweepAngle, 0.01f);
		ShadowCanvas.ArcPaintHistoryEvent free = shadow.getDrawnArc(6);
		assertEquals(270f, free.sweepAngle, 0.01f);
	}
}
