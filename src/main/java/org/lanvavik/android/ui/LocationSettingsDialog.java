package org.lanvavik.android.ui;

import android.content.Context;

public class LocationSettingsDialog {
    private static LocationSettingsDialog instance;
    private Context context;

    /**
     * Only the first caller's context is kept, held in a static field; contexts passed by later
     * callers are ignored.
     */
    public static synchronized LocationSettingsDialog getInstance(Context context) {
        if (instance == null) {
            instance = new LocationSettingsDialog(context);
        }
        return instance;
    }

    protected LocationSettingsDialog(Context context) {
        this.context = context;
        build();
    }

    protected void build() {
    }
}
