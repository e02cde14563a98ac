/*
 * Base for the views shown in the sliding-up panel. Subclasses take their content through setData
 * and react to the panel's slide, expand and collapse callbacks. A listener set here receives back
 * presses.
 */
package org.lanvavik.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class SlidingUpCollapseView extends RelativeLayout {

	public interface OnBackListener {
		void onBack();
	}

	protected Context context;

	protected OnBackListener onBackListener;

	public SlidingUpCollapseView(Context context) {
		super(context);
	}

	/**
	 * @param data
	 *            - new data
	 */
	abstract public void setData(Object data);

	/**
	 * Sets the OnBackListener
	 */
	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}

	/**
	 * Handles OnBack event
	 */
	public void onBack() {
		// Without a listener the back press is ignored; with one, the view also runs its own
		// collapsed handling with a null panel.
		if (onBackListener != null) {
			onBackListener.onBack();
			onPanelCollapsed(null);
		}
	}

	/**
	 * Panel slide callback
	 */
	abstract public void onPanelSlide(View panel, float slideOffset);

	/**
	 * Panel expanded callback
	 */
	abstract public void onPanelExpanded(View panel);

	/**
	 * Panel collapsed callback
	 */
	abstract public void onPanelCollapsed(View panel);
}
