package org.lanvavik.android.objects;

import java.io.Serializable;

/**
 * A venue's place; the distance in metres from the device is negative when unknown.
 */
public class Location implements Serializable {
    private double lat;
    private double lon;
    private String formattedAddress;
    private Long distance;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }
}
