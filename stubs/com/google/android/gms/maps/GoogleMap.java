// Stand-in for Google Maps' GoogleMap (a renderer backed by Google Play services, which cannot run here).
// It draws nothing, but keeps its camera and markers, reports camera moves and hands a tap on its
// view to the marker under it, else to the map-click listener.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here, while the real map shows the device's location layer and throws a
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    /** Moves the camera at once, then reports the move, then finishes the callback. */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                camera = update.bounds == null ? new CameraPosition(update.target, update.zoom) : fit(update);
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private CameraPosition fit(CameraUpdate update) {
        double[] sw = Projection.toWorld(update.bounds.southwest);
        double[] ne = Projection.toWorld(update.bounds.northeast);
        double zoom0 = Projection.worldSize(view, 0);
        double scale = Math.min((Math.max(1, view.getWidth() - 2 * update.padding)) / ((ne[0] - sw[0]) * zoom0),
                (Math.max(1, view.getHeight() - 2 * update.padding)) / ((sw[1] - ne[1]) * zoom0));
        float zoom = (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2)));
        return new CameraPosition(Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2), zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public void clear() {
        markers.clear();
    }

    /** A tap on the map view: the topmost marker within 24 dp of it, else the map itself. */
    void onTap(int x, int y) {
        Projection projection = getProjection();
        double reach = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point point = projection.toScreenLocation(markers.get(i).getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= reach) {
                if (markerClickListener != null) {
                    // The listener's answer is ignored here, whereas the real map, on false, moves
                    // the camera to the marker and opens its info window.
                    markerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
