/*
 * A latitude and longitude point that Gson fills from the geocoder's JSON.
 */
package org.lanvavik.android.utils.geocoder;

public class Location {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
