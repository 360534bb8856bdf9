/*
 * Animates a WaveView by running three property animators at once: an endless sideways wave shift,
 * a rise of the water level to a target ratio, and a shrinking wave amplitude. start discards any
 * running set, resets the level, builds a new AnimatorSet and starts it, and cancel ends and drops
 * the set.
 */
package com.lorrolin.bintotext;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveview) {
        mWaveView = waveview;
    }
    /**
     * Any earlier set is ended first, so calling start again restarts the animation rather than
     * stacking a second set on the view.
     */
    public void start(float mProgress) {
        if (mAnimatorSet != null) {
            cancel();
        }
        mWaveView.setShowWave(true);
        mWaveView.setWaterLevelRatio(0);
        initAnimation(mProgress);
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    private void initAnimation(float mProgress) {
        List<Animator> animators = new ArrayList<>();
        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView,"waveShiftRatio",0f,1f);
        // Because this repeats forever, the whole set never finishes by itself and keeps running
        // until cancel is called.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        // One full shift from 0 to 1 takes 800 ms, with linear timing so the wave scrolls at a
        // steady speed.
        waveShiftAnim.setDuration(800);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        // vertical animation.
        // water level rises from the current level to the given progress
        System.out.println("mWaveView cur:"+mWaveView.getWaterLevelRatio());
        System.out.println("mWaveView mProgress:"+mProgress);
        // The start value is read from the view, after start has just set the level to 0.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                mWaveView,"waterLevelRatio",mWaveView.getWaterLevelRatio(),mProgress);
        waterLevelAnim.setDuration(5000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnim);

        // amplitude animation.
        // wave shrinks until it is nearly flat
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                mWaveView,"amplitudeRatio",0.04f,0.0001f);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }



    public void cancel() {
        if (mAnimatorSet != null) {
            // end() rather than cancel() lets the finite animators jump to their end values before
            // the set is dropped.
            mAnimatorSet.end();
            mAnimatorSet = null;
        }
    }
}
