/*
 * Draws, in order, a filled background circle, the water clipped to that circle when the wave is
 * shown, and a border ring on top. The colors and stroke are fixed in init. Each ratio setter
 * invalidates the view only when the value changes, so an animator can set all three every frame.
 */
package com.lorrolin.bintotext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with water up to waterLevelRatio (0..1 of the height). With the wave
 * shown, the surface is a sine wave of amplitudeRatio (of the height) that waveShiftRatio
 * (0..1 of one wave length) moves sideways; WaveHelper animates all three.
 */
public class WaveView extends View {
	private static final int COLOR_BACK = 0xFFE3F2FD;
	private static final int COLOR_WATER = 0xFF1E88E5;
	private static final int COLOR_BORDER = 0xFF90CAF9;

	/**
	 * Off by default: only the background and border are drawn.
	 */
	private boolean mShowWave = false;
	private float mWaterLevelRatio = 0.5f;
	private float mAmplitudeRatio = 0.05f;
	private float mWaveShiftRatio = 0f;

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both paths are reused each frame and reset before they are rebuilt.
	 */
	private final Path mPath = new Path();
	private final Path mClip = new Path();

	public WaveView(Context context) {
		super(context);
		init();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBackPaint.setColor(COLOR_BACK);
		mWaterPaint.setColor(COLOR_WATER);
		mBorderPaint.setColor(COLOR_BORDER);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// A 4 px stroke drawn at radius r - 2 stays inside the background circle.
		mBorderPaint.setStrokeWidth(4);
	}

	public void setShowWave(boolean showWave) {
		mShowWave = showWave;
		invalidate();
	}

	public boolean isShowWave() {
		return mShowWave;
	}

	public float getWaterLevelRatio() {
		return mWaterLevelRatio;
	}

	public void setWaterLevelRatio(float waterLevelRatio) {
		if (mWaterLevelRatio != waterLevelRatio) {
			mWaterLevelRatio = waterLevelRatio;
			invalidate();
		}
	}

	public float getAmplitudeRatio() {
		return mAmplitudeRatio;
	}

	public void setAmplitudeRatio(float amplitudeRatio) {
		if (mAmplitudeRatio != amplitudeRatio) {
			mAmplitudeRatio = amplitudeRatio;
			invalidate();
		}
	}

	public float getWaveShiftRatio() {
		return mWaveShiftRatio;
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		if (mWaveShiftRatio != waveShiftRatio) {
			mWaveShiftRatio = waveShiftRatio;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn before the view has a size.
		if (w == 0 || h == 0)
			return;
		// The circle fits the shorter side and is centred.
		float r = Math.min(w, h) / 2f;
		float cx = w / 2f, cy = h / 2f;
		canvas.drawCircle(cx, cy, r, mBackPaint);
		if (mShowWave) {
			// save and restore limit the circular clip to the water, so the border drawn after it
			// is not clipped.
			canvas.save();
			mClip.reset();
			mClip.addCircle(cx, cy, r, Path.Direction.CW);
			canvas.clipPath(mClip);
			// y grows downward: with h = 200 a ratio of 0.5 puts the level at 100, and 1 at the
			// top.
			float level = h * (1f - mWaterLevelRatio);
			float amplitude = h * mAmplitudeRatio;
			// One wave length is the view's width, so a shift ratio of 1 draws the same as 0.
			double shift = mWaveShiftRatio * w;
			mPath.reset();
			// The path goes from the bottom-left along the surface to the bottom-right and closes,
			// filling everything under the wave; with shift 0 at x = w/4, sin is 1 and y is level
			// + amplitude.
			mPath.moveTo(0, h);
			// One sample every 2 px; with an odd width the last is w - 1, and the line to (w, h)
			// closes the gap.
			for (int x = 0; x <= w; x += 2) {
				float y = (float) (level + amplitude * Math.sin(2 * Math.PI * (x + shift) / w));
				mPath.lineTo(x, y);
			}
			mPath.lineTo(w, h);
			mPath.close();
			canvas.drawPath(mPath, mWaterPaint);
			canvas.restore();
		}
		canvas.drawCircle(cx, cy, r - 2, mBorderPaint);
	}
}
