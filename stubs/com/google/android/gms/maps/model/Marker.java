// Stand-in for Google Maps' Marker: kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final MarkerOptions options;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        // Shares its options; a real marker copies them when added.
        this.options = options;
        markers.add(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void remove() {
        markers.remove(this);
    }
}
