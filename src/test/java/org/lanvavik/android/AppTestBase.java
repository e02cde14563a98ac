/*
 * Each test runs in this order: resetApp runs before it and puts back a connected, online app with
 * an empty venue map, no purchases and no location dialog. The subclass then calls start or
 * startAtMyLocation, and drives the UI with the tap, click and camera helpers. Work done on
 * background threads is awaited with waitFor. finish runs after each test and ends the activity's
 * lifecycle. The stub server is the only state kept from one test to the next.
 */
package org.lanvavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lanvavik.android.ui.LocationSettingsDialog;
import org.lanvavik.android.ui.MapFragment;
import org.lanvavik.android.ui.VenueDetailsFragment;
import org.lanvavik.android.ui.VenueListView;
import org.lanvavik.android.ui.VenueView;
import org.lanvavik.android.utils.UserPreferences;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.billing.IabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Starts the stand-in server of stubs/ on the port the app's setting names, resets the app's static
 * state, and starts MainActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * This stays null until start is called; finish only tears down an activity that was actually
     * started.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        // The flag lives in the JVM's system properties, so the stub server is started once for
        // every test in the run.
        if (System.getProperty("stubserver.started") == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.venue_server_url);
            // Uses the port of the venue server URL, or -1 when the URL has no port.
            StubServer.start(URI.create(url).getPort());
            System.setProperty("stubserver.started", "true");
        }
        // The device has a connection
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is available and connected, so ConnectionUtils reports 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Online mode makes GetFromRectangleTask fetch its venues from the stub server.
        WMApp.setIsOnlineMode(true);
        // Clearing the shared map keeps an earlier test's venues from counting in waitFor
        // conditions.
        WMUtils.getCurrentVenueMap().clear();
        for (String sku : MainActivity.SKUS) {
            IabHelper.setOwned(sku, false);
        }
        // Sets LocationSettingsDialog's private static instance field back to null through
        // reflection.
        Field instance = LocationSettingsDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void finish() {
        if (controller != null) {
            // The lifecycle ends in the order pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity start(boolean tourShown) {
        // The tour flag is saved before the activity is built, so MainActivity reads it as it is
        // created.
        new UserPreferences(RuntimeEnvironment.getApplication()).setTourIsShown(tourShown);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task already queued on the main looper, without waiting for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: the tasks run on background threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 200 times, 25 ms each, for about 5 seconds of real time. The sleep lets
        // background threads make progress, and idleFor advances the looper clock so their posted
        // results are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    protected MapFragment mapFragment() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
    }

    protected GoogleMap map() {
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The callback only fires once the looper runs, which is why idle is called before the map
        // is read; the result is null if the map never became ready.
        mapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map.set(googleMap);
            }
        });
        idle();
        return map.get();
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    /** Grants fine location and gives the device a last known location. */
    protected static void deviceAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamping the location with the current time makes it the newest one, which
        // LocationService picks by time.
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Moves the camera as the user would, and waits for the venues of the new area. */
    protected void moveCamera(double lat, double lon, float zoom) throws InterruptedException {
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom), null);
        idle();
    }

    /** Starts with the device in central Oslo and moves the map there with the my-location button. */
    protected void startAtMyLocation() throws InterruptedException {
        deviceAt(59.9125, 10.7480);
        start(true);
        find(R.id.myLocationFab).performClick();
        // Waits until the current venue map holds exactly two venues, the count the stubs give for
        // the area around this point.
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 2);
    }

    protected ListView panelList() {
        // The sliding-up view must be a VenueListView; the list inside it has id
        // android.R.id.list.
        return ((VenueListView) activity.getSlidingUpCollapseView()).findViewById(android.R.id.list);
    }

    /** A map tap away from the markers shows the list; its first item opens full screen. */
    protected VenueView openFromList() {
        tapMap(new LatLng(59.9160, 10.7400));
        ListView list = panelList();
        // Builds the first row's view from the adapter and clicks it as position 0 with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // This throws if no fragment with VenueDetailsFragment.TAG was added.
        return (VenueView) activity.getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG).getView();
    }

    protected void clickRefresh() {
        find(R.id.refreshDownloadFab).performClick();
    }

    /** A tap on the map view at the place's screen position. */
    protected void tapMap(LatLng latLng) {
        // The projection turns the place into screen pixels; a down and an up at the same point,
        // 50 ms apart, make a tap.
        Point point = map().getProjection().toScreenLocation(latLng);
        View view = mapFragment().getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        idle();
    }

    protected void clickToolbarNavigation() {
        Toolbar toolbar = activity.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar; the navigation button is one of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
