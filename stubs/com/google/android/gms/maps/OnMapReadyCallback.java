// Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
