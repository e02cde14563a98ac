/*
 * Grows a sliding panel's height from zero to the target over the given duration. Each frame sets
 * the interpolated height, so a target of 300 at time 0.5 gives 150, and then requests layout.
 */
package org.lanvavik.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanelResizeAnimation extends Animation {
	private SlidingUpPanelLayout mLayout;

	private float mTo;
	private float mFrom = 0;

	public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout layout,
			float toHeight, int duration) {
		this.mLayout = layout;
		this.mTo = toHeight;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		this.mLayout.setPanelHeight((int) (mFrom + (mTo - mFrom)
				* interpolatedTime));
		this.mLayout.requestLayout();
	}
}
