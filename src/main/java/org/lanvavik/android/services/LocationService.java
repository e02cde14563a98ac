package org.lanvavik.android.services;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationService {

    /**
     * Asks the best enabled provider for one location update.
     */
    public static void getLocation(LocationManager locationManager, LocationListener listener) {
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            locationManager.requestSingleUpdate(provider, listener, null);
        }
    }

    /**
     * The newest last known location of the enabled providers, or null.
     */
    public static Location getLocation(LocationManager locationManager) {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Distance in metres from the last known location, negative when there is none.
     */
    public static long distanceTo(double lat, double lon, LocationManager locationManager) {
        Location location = getLocation(locationManager);
        if (location == null) {
            return -1;
        }
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lon, results);
        return (long) results[0];
    }
}
