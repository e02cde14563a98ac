package org.lanvavik.android.utils.geocoder;

/**
 * A geocoding result: the formatted address, its location and the viewport that shows it.
 */
public class Address extends Location {
    private String formattedAddress;
    private Area viewPort;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Area getViewPort() {
        return viewPort;
    }
}
