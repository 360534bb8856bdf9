/*
 * Shows PieSpaceChartDialog for the phone over a plain Robolectric activity, waits for its loading
 * view to go, and checks the used/total text. It then lays the chart out at 100×100 and draws it
 * onto a bitmap canvas whose shadow records each arc. With 2 of 4 GiB used and nothing indexed,
 * all used space falls in the other slice.
 */
package com.ixtavex.hidisk.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.hidisk.Host;
import com.dm.hidisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics mode makes ShadowCanvas record arc calls instead of rendering them, which the
 * arc checks below read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PieSpaceChartDialogTest {
	/** The phone's space by category: used/total in GB, then a pie from the top, other and free last. */
	@Test
	public void phoneSpaceIsShownAsAPie() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PieSpaceChartDialog dialog = new PieSpaceChartDialog(activity, 0); // the phone: 4 GiB, 2 GiB free
		dialog.show();
		// The loading view is hidden once the space has been computed, so the texts are read only
		// after that.
		assertTrue(Host.waitFor(() -> dialog.findViewById(R.id.char_loading).getVisibility() == View.GONE, 5000));
		assertEquals("2.0GB/4.0GB", ((TextView) dialog.findViewById(R.id.sett_title_space_used)).getText().toString());
		assertEquals(activity.getString(R.string.DM_Locate_Phone), ((TextView) dialog.findViewById(R.id.detail)).getText().toString());

		View chart = ((LinearLayout) dialog.findViewById(R.id.sett_chart_layout)).getChildAt(0);
		// No layout pass runs on the chart here, so it is given a 100×100 size explicitly before
		// drawing.
		chart.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		assertEquals(7, drawn.getArcPaintHistoryCount()); // music, video, image, doc, zip, other, free
		// Canvas angles run clockwise from three o'clock, so -90° starts the first arc at the top.
		assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0.01f);
		assertEquals(180f, drawn.getDrawnArc(5).sweepAngle, 0.01f); // no files indexed: all used space is "other"
		// Free is 2 of 4 GiB, half of 360°, and so is used space, which leaves the five
		// file-category arcs with no sweep.
		assertEquals(180f, drawn.getDrawnArc(6).sweepAngle, 0.01f);
	}
}
