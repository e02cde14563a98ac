/*
 * Reports whether location services are on, meaning the GPS or the network location provider is
 * enabled; either one is enough to return true.
 */
package org.lanvavik.android.ui;

import android.content.Context;
import android.location.LocationManager;

public class CheckLocationHelper {
    public static boolean checkLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
