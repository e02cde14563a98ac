/*
 * Base for views hosted in a sliding-up panel. Subclasses take their content through setData and
 * react to the slide, collapse and expand events that a caller forwards to them.
 */
package org.lanvavik.android.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class SlidingUpCollapseView extends RelativeLayout {
    /**
     * Left null by this constructor; subclasses assign it themselves.
     */
    protected Context context;
    protected OnBackListener onBackListener;

    public SlidingUpCollapseView(Context context) {
        super(context);
    }

    public abstract void setData(Object data);

    public abstract void onPanelSlide(View panel, float slideOffset);

    public abstract void onPanelCollapsed(View panel);

    public abstract void onPanelExpanded(View panel);

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void onBack() {
        if (onBackListener != null) {
            onBackListener.onBack();
            // Passes null, so overrides must not rely on the panel argument.
            onPanelCollapsed(null);
        }
    }

    public interface OnBackListener{
        void onBack();
    }

}
