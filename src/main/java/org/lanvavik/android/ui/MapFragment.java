/*
 * Shows venues as markers on a Google map and keeps them in step with the camera. Camera moves
 * come from gestures, the my-location button, a geocoded search or a device fix, and lead to
 * refreshMap. It loads venues inside a rectangle in the background, redraws the markers and
 * refills the shared current venue map that marker taps read. Online, venues load only at zoom 7.5
 * or more, and a floating button switches between refresh and offline download; offline, every
 * camera change refreshes. The map arrives after the views, in onMapReady, so paths that use it
 * check for null.
 */
package org.lanvavik.android.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.materialdrawer.Drawer;

import java.util.ArrayList;
import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.LatLon;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.services.LocationService;
import org.lanvavik.android.services.strategies.VenueKeySnippetStrategy;
import org.lanvavik.android.services.tasks.Callback;
import org.lanvavik.android.services.tasks.DownloadVenuesTask;
import org.lanvavik.android.services.tasks.GeocodeTask;
import org.lanvavik.android.services.tasks.GetFromRectangleTask;
import org.lanvavik.android.ui.adapters.SearchItemViewAdapter;
import org.lanvavik.android.ui.customviews.FloatActionRefreshDownloadButton;
import org.lanvavik.android.utils.UserPreferences;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.geocoder.Address;
import org.lanvavik.android.utils.geocoder.Area;

public class MapFragment extends SupportMapFragment implements LocationListener, OnMapReadyCallback {
    public final static String TAG = "MAP";

    /**
     * Fetched in onCreate; used for one-shot fixes and to stop updates to this listener.
     */
    private LocationManager locationManager;
    /**
     * Set in onMapReady and null before that, hence the null checks in refreshMap, changeLocation
     * and setVisibleArea.
     */
    private GoogleMap map;
    /**
     * The latest venue query; a still-running one is cancelled before the next one starts.
     */
    private GetFromRectangleTask getFromRectangleTask;
    /**
     * Bounds set by setVisibleArea for the next refresh to query in place of the on-screen region;
     * refreshMap clears it after one use.
     */
    private LatLngBounds visibleArea;

    /**
     * The marker drawn with the highlight icon, or null after the map is cleared.
     */
    private Marker selectedMarker;
    private LayoutInflater inflater;
    private ViewGroup currentViewGroup;
    /**
     * Runs after the camera animations started by changeLocation and setVisibleArea; when one
     * finishes, it triggers the refresh.
     */
    private GoogleMap.CancelableCallback mapCallback;
    private FloatActionRefreshDownloadButton refreshDownloadButton;
    private VenueKeySnippetStrategy venueKeySnippetStrategy;
    private MainActivity mainActivity;
    /**
     * Put back into the search box when search opens again; null or empty means the hint is shown
     * instead.
     */
    private String lastSearchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        this.setHasOptionsMenu(true);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // When the permission is missing, the one-shot location fetch happens in
        // onRequestPermissionsResult after the code 8000 request is granted.
        if (checkPermissions(8000, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationService.getLocation(locationManager, this);
        }
        venueKeySnippetStrategy = new VenueKeySnippetStrategy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMapAsync(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        UiSettings uiSettings = map.getUiSettings();
        // Turns every gesture off first and then re-enables only scrolling and zooming, so tilt
        // and rotate stay off.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        // The built-in zoom, compass and my-location buttons are hidden; the fragment's own
        // floating button moves the camera to the user.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // The my-location layer needs fine location permission. When it is missing, the request
        // goes out with code 1, and onRequestPermissionsResult turns the layer on once granted.
        if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.map.setMyLocationEnabled(true);
        }

        this.map.setOnMarkerClickListener(handleMarkerClickListener());
        // Any camera change runs onMapChange, which refreshes offline and switches to the refresh
        // button online.
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                               @Override
                                               public void onCameraChange(CameraPosition cameraPosition) {
                                                   onMapChange();
                                               }
                                           }
        );

        // Tapping empty map returns the sliding panel to the venue list.
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mainActivity.showVenueListView();
            }
        });
    }

    /**
     * Check multiple permissions, requesting the ones not yet granted.
     *
     * @param permissions permissions to check
     * @return true if all permissions are already granted
     */
    protected boolean checkPermissions(int requestCode, String... permissions) {
        // Below API 23, permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> needPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                // Only permissions not yet granted are collected, so the request never asks again
                // for granted ones.
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permission);
                }
            }
            if (!WMUtils.empty(needPermissions)) {
                // The answer comes later in onRequestPermissionsResult with this request code;
                // until then the caller sees false and must not go on.
                requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Same as the overload above, but always uses request code 1, which onRequestPermissionsResult
     * handles only through the shared my-location branch.
     */
    protected boolean checkPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> needPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permission);
                }
            }
            if (!WMUtils.empty(needPermissions)) {
                requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 8000) {
            // Only the first result is read; each caller here requests a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationService.getLocation(locationManager, this);
            }
        }
        // A grant of either request turns the my-location layer on.
        if (map != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from stacking up when the menu is built again.
        menu.clear();
        inflater.inflate(R.menu.map, menu);

        Toolbar toolbar = mainActivity.getToolbar();

        // The drawer menu icon is set only once the tour has been shown.
        if (mainActivity.getUserPreferences().isTourShown()) {
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Drawer.Result drawer = mainActivity.getDrawer();
                    // The tap only opens the drawer; while the drawer is already open it does
                    // nothing.
                    if (!drawer.isDrawerOpen()) {
                        drawer.openDrawer();
                    }
                }
            });
        }

        toolbar.setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the search item is handled here; any other item goes to the default handling.
        if (R.id.menu_map_search != item.getItemId()) {
            return super.onOptionsItemSelected(item);
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        // With no saved query the box shows the address hint; otherwise the hint is blanked and
        // the saved text is put back.
        if (WMUtils.empty(lastSearchQuery)) {
            searchView.setQueryHint(getString(R.string.search_address));
        } else {
            searchView.setQueryHint("");
            // Posted to run on the view's queue after this call returns, rather than set right
            // away.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.setQuery(lastSearchQuery, false);
                }
            });
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke is stored, so reopening search restores unsubmitted text as
                // well. The empty text that closing search sets is not stored.
                if (!WMUtils.empty(newText)) {
                    lastSearchQuery = newText;
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {

                // Geocoding runs in the background. Only the first address of a non-empty result
                // moves the map, and only then is the query remembered.
                Callback<List<Address>> callback = new Callback<List<Address>>() {
                    @Override
                    public void onPostExecute(List<Address> addresses) {
                        if (!WMUtils.empty(addresses)) {
                            Address address = addresses.iterator().next();

                            setAddress(address);
                            lastSearchQuery = query;
                        }
                    }
                };

                GeocodeTask geocodeTask = new GeocodeTask(callback);
                geocodeTask.execute(query);
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }
        });

        // Suggestions come from the address adapter; picking one moves the map to that address and
        // collapses the search view.
        SearchView.SearchAutoComplete autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        autoCompleteTextView.setAdapter(new SearchItemViewAdapter());
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = (Address) parent.getAdapter().getItem(position);
                setAddress(address);
                item.collapseActionView();
            }
        });

        // The magnifier icon is shrunk to zero size, hidden and removed from the search view so it
        // takes no space.
        ImageView imageView = searchView.findViewById(R.id.search_mag_icon);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        imageView.setVisibility(View.GONE);
        searchView.removeView(imageView);

        return true;
    }

    /**
     * Null addresses are ignored. The corners of the address viewport become the bounds to show.
     * The toolbar title is the formatted address up to its first comma, or the whole text if it
     * has no comma.
     */
    protected void setAddress(Address address) {
        if (address != null) {
            Area area = address.getViewPort();

            LatLng sw = new LatLng(area.getSouthWest().getLatitude(), area.getSouthWest().getLongitude());
            LatLng ne = new LatLng(area.getNorthEast().getLatitude(), area.getNorthEast().getLongitude());
            LatLngBounds viewPort = new LatLngBounds(sw, ne);

            mainActivity.setTitleToolbar(address.getFormattedAddress().split(",")[0]);

            // setVisibleArea also stores these bounds, so the next refresh queries exactly this
            // viewport.
            setVisibleArea(viewPort);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached here for the rest of the fragment; click handlers, the menu and refresh callbacks
        // all use these, so this step must run before them.
        mainActivity = (MainActivity) getActivity();
        currentViewGroup = (ViewGroup) getView();
        inflater = getLayoutInflater(savedInstanceState);

        initMap();
    }

    /**
     * Adds the floating button layout over the map view, then wires its two buttons and the camera
     * callback that later animations share.
     */
    private void initMap() {
        //Init floating action buttons
        View v = inflater.inflate(R.layout.map_fabs, null);
        currentViewGroup.addView(v);

        FloatingActionButton myLocationButton = v.findViewById(R.id.myLocationFab);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission this only sends the code 8000 request; once granted, the fix
                // arrives through the listener instead of moving the camera here.
                if (checkPermissions(8000, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mainActivity.setTitleToolbar(getString(R.string.app_name));
                    // check if the location service is enabled
                    if (CheckLocationHelper.checkLocationServiceEnabled(getActivity())) {
                        moveMapToMyLocation();
                    }
                }
            }
        });


        refreshDownloadButton = new FloatActionRefreshDownloadButton(v.findViewById(R.id.floating_action_refresh_download_button));
        refreshDownloadButton.getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 7.5 is the same minimum zoom that beforeRefreshMap requires before loading
                // venues.
                float zoomLevel = map.getCameraPosition().zoom;

                // Offline the button has no use, so it is hidden.
                if (!WMApp.isOnlineMode()) {
                    refreshDownloadButton.hide();
                } else if (refreshDownloadButton.isDownload() && zoomLevel >= 7.5) {
                    UserPreferences preferences = mainActivity.getUserPreferences();

                    // Offline download is a paid feature; without the purchase, the premium dialog
                    // is shown instead.
                    if (!preferences.isSkuPurchased(MainActivity.SKU_OFFLINE_MODE)) {
                        mainActivity.showPremiumFeatureDialog(getString(R.string.offline_made_purchase_description));
                    } else {
                        refreshDownloadButton.start();
                        DownloadVenuesTask downloadTask = new DownloadVenuesTask(new Callback() {
                            @Override
                            public void onPostExecute(Object o) {
                                // When the download finishes, the button shows the done icon and
                                // stops taking clicks.
                                refreshDownloadButton.stop();
                                refreshDownloadButton.show();
                                refreshDownloadButton.getFloatingActionButton().setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_ok));
                                refreshDownloadButton.getFloatingActionButton().setClickable(false);
                            }
                        });

                        downloadTask.execute();
                    }
                } else {
                    // Reached in refresh mode, or in download mode below zoom 7.5.
                    refreshMap();
                }
            }
        });

        // When a camera animation finishes, onMapChange runs, and online a refresh follows.
        // Offline, onMapChange has already refreshed, so the map is not queried twice.
        mapCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                onMapChange();

                if (WMApp.isOnlineMode()) {
                    refreshMap();
                }
            }

            // A cancelled animation triggers no refresh.
            @Override
            public void onCancel() {
            }
        };
    }

    private void onMapChange() {
        // Offline, every change reloads venues at once. Online, the button only switches to
        // refresh, unless a load is in progress, and the user taps it to reload.
        if (!WMApp.isOnlineMode()) {
            refreshMap();
        } else if (!refreshDownloadButton.isStarting()) {
            refreshDownloadButton.switchToRefresh();
        }
    }

    protected void moveMapToMyLocation() {
        // Uses the location the service returns; when it is null, changeLocation falls back to the
        // saved one.
        Location location = LocationService.getLocation(locationManager);
        changeLocation(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        changeLocation(location);
        locationManager.removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A one-shot request still waiting for its first fix ends with the screen.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Nothing happens, not even saving, while the map is not ready. A real fix is saved to
     * preferences; a null one falls back to the last saved position, and with neither the camera
     * stays put. The camera zooms to 15, which is deep enough that afterRefreshMap hides the zoom
     * tip.
     */
    protected void changeLocation(Location location) {
        LatLng latLng;

        UserPreferences userPreferences = WMUtils.getUserPreferences();

        if (map != null) {
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                userPreferences.setLocation(latLng);
            } else {
                latLng = userPreferences.getLocation();
            }

            if (latLng != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                map.animateCamera(cameraUpdate, mapCallback);
            }
        }
    }

    /**
     * Swaps the tapped marker for a highlighted copy with the same position and snippet and resets
     * the previous selection's icon. It then opens the venue stored under that snippet in the
     * current venue map. Returning true consumes the tap, so the map's default marker handling
     * does not run.
     */
    protected GoogleMap.OnMarkerClickListener handleMarkerClickListener() {
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedMarker != null) {
                    selectedMarker.setIcon(getIcon(R.drawable.marker));
                }

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(marker.getPosition());
                markerOptions.snippet(marker.getSnippet());
                markerOptions.icon(getIcon(R.drawable.ic_map_marker));

                // The original marker is removed and the copy becomes the selection, so only the
                // copy carries the highlight icon.
                marker.remove();
                selectedMarker = map.addMarker(markerOptions);

                String snippet = selectedMarker.getSnippet();
                Venue venue = WMUtils.getCurrentVenueMap().get(snippet);

                mainActivity.showVenueView(venue);
                return true;
            }
        };
    }

    private BitmapDescriptor getIcon(int id) {
        return BitmapDescriptorFactory.fromResource(id);
    }

    public void refreshMap() {
        if (map != null) {
            // Decided before the query starts. When false (online below zoom 7.5) the query still
            // runs, but its result only clears the map and the venue map.
            final boolean doRefreshMap = beforeRefreshMap();

            Callback<List<Venue>> callback = new Callback<List<Venue>>() {
                @Override
                public void onPostExecute(List<Venue> venues) {
                    // The map is checked again because the result arrives later, through the
                    // callback.
                    if (map != null) {
                        // Old markers and venues are dropped before new ones are added, so both
                        // reflect only the latest result.
                        clearMap();
                        WMUtils.getCurrentVenueMap().clear();
                        if (doRefreshMap && venues != null) {
                            for (Venue venue : venues) {
                                addMarkToMap(venue);
                                WMUtils.getCurrentVenueMap().put(venue);
                            }
                        }

                        afterRefreshMap();
                    }
                }
            };

            // A query still running is cancelled so it is not left alongside the new one.
            if (getFromRectangleTask != null && getFromRectangleTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                getFromRectangleTask.cancel(true);
            }

            getFromRectangleTask = new GetFromRectangleTask(callback);
            // Pending bounds from setVisibleArea take priority over the bounds now on screen.
            LatLngBounds visibleRegion = visibleArea != null ? visibleArea : map.getProjection().getVisibleRegion().latLngBounds;
            if (visibleRegion != null) {
                LatLon southWest = new LatLon(visibleRegion.southwest.latitude, visibleRegion.southwest.longitude);
                LatLon northEast = new LatLon(visibleRegion.northeast.latitude, visibleRegion.northeast.longitude);
                // The task gets the northeast corner first, then the southwest.
                getFromRectangleTask.execute(northEast, southWest);
            }

            // Cleared whether or not a query ran, so later refreshes go back to the on-screen
            // region.
            visibleArea = null;
        }
    }

    private void clearMap() {
        // Clearing the map removes the selected marker too, so the reference is dropped.
        map.clear();
        selectedMarker = null;
    }

    protected boolean beforeRefreshMap() {
        // Online below zoom 7.5 this shows the too-far-out tip without a never-show button, clears
        // the panel and returns false. At 7.5 or more it puts the button into its busy state and
        // returns true. Offline it always returns true.
        boolean doRefreshMap = true;

        if (WMApp.isOnlineMode()) {
            // Any old tip is removed first, because showZoomRestrictionTip does nothing while a
            // tip exists, so the next one shows current text.
            hideZoomRestrictionTip();

            CameraPosition cameraPosition = map.getCameraPosition();
            if (cameraPosition.zoom < 7.5) {
                String tipText = getString(R.string.too_far_out) + " " + getString(R.string.zoom_in_map);
                showZoomRestrictionTip(tipText, false);
                mainActivity.clearPanelLayout();
                doRefreshMap = false;
            }

            if (doRefreshMap) {
                refreshDownloadButton.start();
            }
        }
        return doRefreshMap;
    }

    protected void afterRefreshMap() {
        // Runs after the markers are redrawn. When the tip preference is on: online below zoom 15
        // with venues loaded, it shows the zoom-in tip with a never-show button. At zoom 15 or
        // more, or offline, it hides the tip. Online below 15 with no venues leaves the tip as it
        // is.
        UserPreferences userPreferences = WMUtils.getUserPreferences();
        if (userPreferences.isShowZoomRestrictionTip()) {
            if (map.getCameraPosition().zoom < 15 && WMApp.isOnlineMode()) {
                if (!WMUtils.empty(WMUtils.getCurrentVenueMap())) {
                    showZoomRestrictionTip(getString(R.string.zoom_in_map), true);
                }
            } else {
                hideZoomRestrictionTip();
            }
        }


        // The download button applies only with venues loaded online; otherwise it is hidden.
        if (WMUtils.empty(WMUtils.getCurrentVenueMap()) || !WMApp.isOnlineMode()) {
            if (refreshDownloadButton.getVisibility() == View.VISIBLE) {
                refreshDownloadButton.hide();
            }
        } else {
            refreshDownloadButton.switchToDownload();
        }

        SlidingUpCollapseView view = mainActivity.getSlidingUpCollapseView();
        // The list view replaces the panel unless a venue view is shown expanded, so an open venue
        // stays in place across refreshes.
        if (!(view instanceof VenueView && mainActivity.isSlidingUpPanelExpanded())) {
            mainActivity.showVenueListView();
        }
    }

    protected void showZoomRestrictionTip(String text, boolean showNeverShowAgainButton) {
        // Does nothing when a tip is already inside the map view, so its text and buttons stay as
        // they were.
        View mapTipLayout = currentViewGroup.findViewById(R.id.mapTipLayout);
        if (mapTipLayout == null) {

            ViewGroup viewByID = getActivity().findViewById(R.id.mapTipLayout);
            View view = inflater.inflate(R.layout.map_tip, viewByID);

            TextView greenTipTextView = view.findViewById(R.id.greeTipTextView);
            greenTipTextView.setText(Html.fromHtml(text));

            // The button with this id closes the tip for now. The never-show button also turns the
            // preference off, so afterRefreshMap stops showing the tip.
            Button closeTipButton = view.findViewById(R.id.unlockPremiumButton);
            closeTipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideZoomRestrictionTip();
                }
            });

            Button neverShowAgainButton = view.findViewById(R.id.neverShowTipButton);
            if (showNeverShowAgainButton) {
                neverShowAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideZoomRestrictionTip();
                        WMUtils.getUserPreferences().setShowZoomRestrictionTip(false);
                    }
                });
            } else {
                neverShowAgainButton.setVisibility(View.GONE);
            }

            currentViewGroup.addView(view);
        }
    }

    protected void hideZoomRestrictionTip() {
        View v = currentViewGroup.findViewById(R.id.mapTipLayout);
        currentViewGroup.removeView(v);
    }

    public void addMarkToMap(Venue venue) {
        LatLng latLng = new LatLng(venue.getLocation().getLat(), venue.getLocation().getLon());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        // The marker handler looks up the venue in the current venue map by this snippet.
        markerOptions.snippet(venueKeySnippetStrategy.getSnippet(venue));
        markerOptions.icon(getIcon(R.drawable.marker));

        map.addMarker(markerOptions);
    }

    public void setVisibleArea(LatLngBounds latLngBounds) {
        // The bounds are stored first, so the next refresh queries them even while there is no map
        // yet. With padding 0 the bounds fill the map view, and mapCallback refreshes when the
        // animation ends.
        this.visibleArea = latLngBounds;
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0), mapCallback);
        }
    }
}
