// Stand-in for Google Maps' Projection: Web Mercator from the camera's target and zoom and the map view's size.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Uses only the camera's target and zoom, leaving out the bearing and tilt that Google Maps'
 * Projection applies, so points match the real map only when it faces north, untilted.
 */
public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    /** World size in pixels at the given zoom: 256 dp tiles. */
    static double worldSize(View view, double zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Mercator position of a point on a world of size 1. */
    static double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360,
                0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize(view, camera.zoom);
        double[] center = toWorld(camera.target);
        double[] point = toWorld(latLng);
        return new Point((int) Math.round((point[0] - center[0]) * size + view.getWidth() / 2.0),
                (int) Math.round((point[1] - center[1]) * size + view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(view, camera.zoom);
        double[] center = toWorld(camera.target);
        return fromWorld(center[0] + (point.x - view.getWidth() / 2.0) / size,
                center[1] + (point.y - view.getHeight() / 2.0) / size);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, view.getHeight())),
                fromScreenLocation(new Point(view.getWidth(), 0))));
    }
}
