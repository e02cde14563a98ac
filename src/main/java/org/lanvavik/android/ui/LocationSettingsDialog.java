/*
 * Keeps one shared instance of an alert dialog that says location services are off and offers a
 * button that opens the system location settings screen. The dialog is built and shown during
 * construction, so it appears when getInstance first creates the instance. Later calls return that
 * same instance without building it again.
 */
package org.lanvavik.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.lanvavik.android.R;

public class LocationSettingsDialog {
    private static LocationSettingsDialog instance;
    private Context context;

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

    /**
     * Tells that location services are off and offers the system's location settings.
     */
    protected void build() {
        // The close button gets a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.location_services_disabled)
                .setMessage(R.string.location_services_disabled_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
