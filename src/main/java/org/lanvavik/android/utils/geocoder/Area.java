/*
 * A rectangle given by its south-west and north-east corners, as in a geocoded address's viewport.
 */
package org.lanvavik.android.utils.geocoder;

public class Area {
    private Location southWest;
    private Location northEast;

    public Location getSouthWest() {
        return southWest;
    }

    public Location getNorthEast() {
        return northEast;
    }
}
