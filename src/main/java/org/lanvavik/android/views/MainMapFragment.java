/*
 * Shows venues as markers on a Google map, inside a drawer layout with a toolbar search and a
 * sliding-up panel. onCreateView wires the toolbar and drawer menu, requests the map
 * asynchronously and registers for location updates. onMapReady then configures the map, builds
 * the floating buttons and moves the camera. Finished camera moves run refreshMap, which loads
 * venues for the visible bounds, redraws the markers and refills the data manager's current venue
 * map. That venue map is shared state: the list panel, marker clicks and the download button all
 * read it. The panel holds either the venue list or a single venue view, tracked by
 * slidingUpCollapseView and isVenueListViewShowing.
 */
package org.lanvavik.android.views;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

import butterknife.BindView;

import com.google.android.gms.location.LocationListener;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collection;
import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.model.DataManager;
import org.lanvavik.android.model.network.dto.LatLon;
import org.lanvavik.android.model.network.dto.VenueDto;
import org.lanvavik.android.utils.LocationManager;
import org.lanvavik.android.utils.Utils;
import org.lanvavik.android.views.adapters.GeoSearchAdapter;

import rx.Subscriber;

public class MainMapFragment extends BaseFragment implements LocationListener, OnMapReadyCallback {

    /**
     * Injected through the BindView annotations; onCreateView uses them right after
     * super.onCreateView returns, so binding must already have happened by then.
     */
    @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.panelLayout) ViewGroup panelLayout;
    @BindView(R.id.slidingUpPanelLayout) SlidingUpPanelLayout slidingUpPanelLayout;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private VenueListView venueListView;
    private VenueView venueView;
    /**
     * A single shared instance; this fragment registers itself as a listener and removes itself
     * after each fix it handles.
     */
    private LocationManager locationManager = LocationManager.getInstance();
    /**
     * True while the list view is attached to the panel, so showVenueListView only refreshes its
     * data instead of re-adding and re-animating it; clearPanelLayout and showVenueView reset it.
     */
    private boolean isVenueListViewShowing = false;
    /**
     * Both set in onActivityCreated and used by initMap and the tip methods, which therefore need
     * onActivityCreated to have run first.
     */
    private LayoutInflater inflater;
    private ViewGroup currentViewGroup;
    private FloatActionRefreshDownloadButton refreshDownloadButton;
    /**
     * Assigned in initMap and passed to every animateCamera call, so each finished move reloads
     * venues; until initMap runs it is null and camera moves finish without a reload.
     */
    private GoogleMap.CancelableCallback mapCallback;
    /**
     * Holds the latest search text, even unsubmitted, and is written back into the search view
     * when the search item is opened again.
     */
    private String lastSearchQuery;
    /**
     * The marker currently drawn with the highlighted icon; clearMap drops it because map.clear
     * removes every marker.
     */
    private Marker selectedMarker;
    /**
     * The view now shown in the panel; the panel slide callbacks forward to it, and
     * afterRefreshMap checks whether it is the venue view.
     */
    private SlidingUpCollapseView slidingUpCollapseView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // The drawer menu goes into drawerContainer through getFragmentManager, not the child
        // manager used for the map below.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.drawerContainer, new MenuFragment())
                .commit();
        // The map fragment is a child declared in this layout; getMapAsync calls onMapReady later,
        // so map stays null until then.
        mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        // Request code 8000 is matched again in onRequestPermissionsResult, which starts the
        // location manager if the permission is granted after asking.
        if (checkPermissions(8000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            locationManager.start((MainActivity) getContext());
        }

        // Added even without permission, so the first fix after updates start moves the camera;
        // onLocationChanged removes it again after that one fix.
        locationManager.addLocationListener(this);
        initSlidingUpPanelLayout();

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        UiSettings uiSettings = map.getUiSettings();
        // Turning every gesture off and then only scroll and zoom back on leaves tilt and rotate
        // disabled.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);

        // The my-location layer is enabled only when both fine and coarse location are already
        // granted.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.setOnMarkerClickListener(handleMarkerClickListener());

        // Any camera change, user pans included, goes through onMapChange, which reloads only in
        // offline mode.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                onMapChange();
            }
        });

        // Tapping empty map returns the panel from a single venue to the list.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showVenueListView();
            }
        });

        // Needs currentViewGroup and inflater, which are set in onActivityCreated. It runs first
        // because it sets mapCallback, which reloads the venues after the camera move below.
        initMap();
        // The current location may still be null here; changeLocation then does nothing.
        changeLocation(locationManager.getCurrentLocation());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 8000 is handled, and only the first result is checked, which is the single
        // fine-location permission asked for.
        if (requestCode == 8000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationManager.start((MainActivity) getContext());
                map.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_map_search: {

                // The search view is set up again each time the search item is selected.
                final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

                // With no stored query the hint is shown; otherwise the hint is blanked and the
                // old text is restored through post, so it is set after the current selection
                // handling returns.
                if (Utils.empty(lastSearchQuery)) {
                    searchView.setQueryHint(getString(R.string.search_address));
                }
                else {
                    searchView.setQueryHint("");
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
                        // Every keystroke is kept, so reopening the search restores what was typed
                        // even if it was never submitted.
                        lastSearchQuery = newText;
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                        // Geocodes the text through the data manager; only the first address is
                        // used, errors are just logged, and lastSearchQuery is set to the
                        // submitted text only when an address is found.
                        getDataManager().getAddress(getContext(), query)
                                .subscribe(new Subscriber<List<Address>>() {

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("WIFIMAP_GEOCODE_ERROR", e.getMessage(), e);
                                    }

                                    @Override
                                    public void onNext(List<Address> addresses) {
                                        if (!Utils.empty(addresses)) {
                                            final Address address = addresses.iterator().next();
                                            setAddress(address);
                                            lastSearchQuery = query;
                                        }
                                    }
                                });

                        // Returning false leaves the submit to SearchView's default handling as
                        // well.
                        return false;
                    }
                });

                // The autocomplete field lists Address items from GeoSearchAdapter; picking one
                // moves the map the same way as a submit and collapses the search.
                SearchView.SearchAutoComplete searchAutoComplete = ((SearchView.SearchAutoComplete) (searchView.findViewById(R.id.search_src_text)));

                searchAutoComplete.setAdapter(new GeoSearchAdapter(getContext()));

                searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Address address = (Address) parent.getAdapter().getItem(position);
                        setAddress(address);
                        item.collapseActionView();
                    }
                });

                // The magnifier icon is shrunk to zero size, set to GONE and removed, so no space
                // is left for it.
                ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
                magImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                magImage.setVisibility(View.GONE);
                searchView.removeView(magImage);
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void setAddress(Address address) {
        if (address != null) {
            // The toolbar title becomes the address parts joined with ", " in the order street,
            // number, locality, country.
            toolbar.setTitle(Utils.join(", ", address.getThoroughfare(),
                    address.getSubThoroughfare(),
                    address.getLocality(),
                    address.getCountryName()));

            if (map != null) {
                // Zoom level 15 with mapCallback, so the venues reload once the move ends.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 15), mapCallback);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map fragment's root view hosts the floating buttons and the zoom tip.
        currentViewGroup = (ViewGroup) mapFragment.getView();
        inflater = getLayoutInflater(savedInstanceState);
    }

    private void initMap() {
        // Inflated without a parent and then added, so it sits on top of the map view.
        ViewGroup floatingActionButtonsGroup = (ViewGroup) inflater.inflate(R.layout.map_fabs, null);
        currentViewGroup.addView(floatingActionButtonsGroup);
        FloatingActionButton myLocationButton = (FloatingActionButton) floatingActionButtonsGroup.findViewById(R.id.myLocationFab);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is re-added because onLocationChanged removes it after one fix;
                // each press gives one new fix and one camera move.
                locationManager.addLocationListener(MainMapFragment.this);
                if (checkPermissions(8000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    locationManager.start((MainActivity) getActivity());
                }
            }
        });

        refreshDownloadButton = new FloatActionRefreshDownloadButton(floatingActionButtonsGroup.findViewById(R.id.floating_action_refresh_download_button));
        refreshDownloadButton.getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline the button is hidden; online it either downloads or refreshes. Download
                // needs the button in download state and zoom at least 7.5, the same threshold
                // beforeRefreshMap uses. For example, at zoom 7.0 in download state it falls
                // through to refreshMap, which shows the too-far tip.
                float zoom = map.getCameraPosition().zoom;
                if (!DataManager.isOnlineMode()) {
                    refreshDownloadButton.hide();
                }
                else {
                    if (refreshDownloadButton.isDownload() && zoom >= 7.5) {
                        // Saving venues for offline use needs the offline-mode purchase; without
                        // it the premium dialog is shown.
                        if (!getDataManager().isSkuPurchased(MainActivity.SKU_OFFLINE_MODE)) {
                            showPremiumFeatureDialog();
                        }
                        else {
                            refreshDownloadButton.start();
                            // Saves the venues from the last refresh. The ic_cloud_ok,
                            // non-clickable state happens only in onCompleted; onError only
                            // stops the spinner, so the download can be tried again.
                            addSubscription(getDataManager().saveVenues(getDataManager().getCurrentVenueMap().values()).subscribe(new Subscriber<Collection<VenueDto>>() {
                                @Override
                                public void onCompleted() {
                                    refreshDownloadButton.stop();
                                    refreshDownloadButton.show();
                                    refreshDownloadButton.getFloatingActionButton().setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_ok));
                                    refreshDownloadButton.getFloatingActionButton().setClickable(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    refreshDownloadButton.stop();
                                }

                                @Override
                                public void onNext(Collection<VenueDto> venueDtos) {

                                }
                            }));
                        }
                    }
                    else {
                        refreshMap();
                    }
                }
            }
        });


        // Offline, onMapChange already reloads, so refreshMap runs here only online; each finished
        // move therefore loads exactly once.
        mapCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                onMapChange();
                if (DataManager.isOnlineMode()) {
                    refreshMap();
                }
            }

            @Override
            public void onCancel() {

            }
        };
    }

    public void showPremiumFeatureDialog() {
        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialog)
                .setTitle(R.string.premium_function)
                .setMessage(getString(R.string.offline_made_purchase_description))
                .setPositiveButton(R.string.premium_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current panel view handles back before the tour is shown.
                        slidingUpCollapseView.onBack();

                        FragmentTransaction fragmentTransaction = getFragmentManager()
                                .beginTransaction();
                        // An existing TourFragment is found by tag and shown again instead of
                        // adding a second one; it goes on the back stack so back returns to the
                        // map.
                        TourFragment tourFragment = (TourFragment) getFragmentManager()
                                .findFragmentByTag(TourFragment.TAG);
                        if (tourFragment == null) {
                            tourFragment = new TourFragment();
                            fragmentTransaction.add(R.id.container, tourFragment, TourFragment.TAG);
                        }
                        else {
                            fragmentTransaction.show(tourFragment);
                        }
                        tourFragment.setOnlyPremium(true);
                        fragmentTransaction
                                .addToBackStack(null)
                                .commit();
                    }
                })
                .create();
        dialog.show();
    }

    private void onMapChange() {
        // Offline, venues are reloaded on every camera change. Online, the button only switches to
        // refresh unless a load or save is running, and the user presses it to reload.
        if (!DataManager.isOnlineMode()) {
            refreshMap();
        }
        else {
            if (!refreshDownloadButton.isStarting()) {
                refreshDownloadButton.switchToRefresh();
            }
        }
    }

    public void refreshMap() {
        if (map != null) {
            // Decided before the request; when false the request still runs, but onNext only
            // clears the map and the venue map and draws nothing.
            final boolean doRefreshMap = beforeRefreshMap();
            Subscriber<List<VenueDto>> subscriber = new Subscriber<List<VenueDto>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Later pans switch the button back to refresh only once it has stopped.
                    refreshDownloadButton.stop();
                }

                @Override
                public void onNext(List<VenueDto> markers) {
                    if (map != null) {
                        clearMap();
                        // The current venue map is replaced as a whole. Marker clicks look venues
                        // up by the marker snippet, which is the third-party id, so entries must
                        // be found by that id.
                        getDataManager().getCurrentVenueMap().clear();
                        if (doRefreshMap) {
                            if (markers != null) {
                                for (VenueDto marker : markers) {
                                    addMarkToMap(marker);
                                    getDataManager().getCurrentVenueMap().put(marker);
                                }
                            }
                        }
                        afterRefreshMap();
                    }
                }
            };

            // The visible region is sent as its north-east and south-west corners, north-east
            // first.
            LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;

            if (latLngBounds != null) {
                LatLon swLatLon = new LatLon(Double.valueOf(latLngBounds.southwest.latitude),
                        Double.valueOf(latLngBounds.southwest.longitude));

                LatLon neLatLon = new LatLon(Double.valueOf(latLngBounds.northeast.latitude),
                        Double.valueOf(latLngBounds.northeast.longitude));

                addSubscription(getDataManager().getVenues(neLatLon, swLatLon).subscribe(subscriber));
            }
        }
    }

    /**
     * Applies only online; offline it always returns true and starts no spinner. Below zoom 7.5,
     * for example at 6, it shows the too-far tip without the never-show button, clears the panel
     * and returns false. Any old tip is hidden first, because showZoomRestrictionTip keeps an
     * existing tip and its text.
     */
    protected boolean beforeRefreshMap() {
        boolean doRefreshMap = true;
        if (DataManager.isOnlineMode()) {
            hideZoomRestrictionTip();
            float zoom = map.getCameraPosition().zoom;
            if (zoom < 7.5) {
                showZoomRestrictionTip(getString(R.string.too_far_out) + " " + getString(R.string.zoom_in_map), false);
                doRefreshMap = false;
                clearPanelLayout();
            }
            if (doRefreshMap) {
                refreshDownloadButton.start();
            }
        }
        return doRefreshMap;
    }

    protected void afterRefreshMap() {
        // Applies only while the user has not turned the tip off. Online below zoom 15 with venues
        // loaded, for example zoom 12 with three venues, it shows the zoom-in tip with a
        // never-show button. At zoom 15 or more, or offline, it hides the tip.
        if (getDataManager().isShowZoomRestrictionTip()) {
            if (map.getCameraPosition().zoom < 15.0F && DataManager.isOnlineMode()) {
                if (!Utils.empty(getDataManager().getCurrentVenueMap())) {
                    showZoomRestrictionTip(getString(R.string.zoom_in_map), true);
                }
            }
            else {
                hideZoomRestrictionTip();
            }
        }

        // With venues loaded online, the button switches to download so they can be saved;
        // otherwise it is hidden.
        if (Utils.empty(getDataManager().getCurrentVenueMap()) || !DataManager.isOnlineMode()) {
            if (refreshDownloadButton.getVisibility() == View.VISIBLE) {
                refreshDownloadButton.hide();
            }
        }
        else {
            refreshDownloadButton.switchToDownload();
        }

        // The panel goes back to the list unless a single venue view is open and fully expanded.
        if (!(slidingUpCollapseView instanceof VenueView) || !isSlidingUpPanelExpanded()) {
            showVenueListView();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Handles a single fix: it moves the camera once and unregisters, so later updates do not
        // pull the map away from where the user panned.
        changeLocation(location);
        locationManager.removeLocationListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton location manager must not keep this fragment after it is gone.
        locationManager.removeLocationListener(this);
    }

    protected void changeLocation(Location location) {
        if (map != null && location != null) {
            // Same zoom 15 and callback as setAddress, so a location jump also reloads venues.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15), mapCallback);
        }
    }

    private void clearMap() {
        map.clear();
        selectedMarker = null;
    }

    public void addMarkToMap(VenueDto venue) {
        // The snippet carries the venue's third-party id, the key the marker click uses to find
        // the venue.
        LatLng latLng = new LatLng(venue.getLocation().getLat(), venue.getLocation().getLon());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.snippet(venue.getThirdPartyId());
        markerOptions.icon(getIcon(R.drawable.marker));
        map.addMarker(markerOptions);
    }

    private BitmapDescriptor getIcon(int id) {
        return BitmapDescriptorFactory.fromResource(id);
    }

    protected GoogleMap.OnMarkerClickListener handleMarkerClickListener() {
        return new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The previous selection gets the normal icon back. The clicked marker is then
                // removed and re-added with the highlighted icon, keeping its position and
                // snippet.
                if (selectedMarker != null) {
                    selectedMarker.setIcon(getIcon(R.drawable.marker));
                }

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(marker.getPosition());
                markerOptions.snippet(marker.getSnippet());
                markerOptions.icon(getIcon(R.drawable.ic_map_marker));
                marker.remove();

                selectedMarker = map.addMarker(markerOptions);

                String markId = selectedMarker.getSnippet();
                VenueDto venue = getDataManager().getCurrentVenueMap().get(markId);
                showVenueView(venue);

                // Returning true consumes the click, so the map's default handling of marker
                // clicks does not run.
                return true;
            }
        };
    }

    protected void showZoomRestrictionTip(String text, boolean isVisibleNeverShowTipButton) {
        // A tip is inflated only when none is present, so a tip already on screen keeps its old
        // text and buttons.
        View greenTipView = currentViewGroup.findViewById(R.id.mapTipLayout);

        if (greenTipView == null) {
            greenTipView = inflater.inflate(R.layout.view_map_tip, (ViewGroup) getActivity().findViewById(R.id.mapTipLayout));

            TextView greenTipTextView = (TextView) greenTipView.findViewById(R.id.greeTipTextView);
            // The text is parsed as HTML.
            greenTipTextView.setText(Html.fromHtml(text));

            Button btnCloseTip = (Button) greenTipView.findViewById(R.id.unlockPremiumButton);
            btnCloseTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideZoomRestrictionTip();
                }
            });

            Button neverShowTipButton = (Button) greenTipView.findViewById(R.id.neverShowTipButton);
            // Only the zoom-in tip offers never-show; pressing it stores the setting that
            // afterRefreshMap checks.
            if (isVisibleNeverShowTipButton) {
                neverShowTipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideZoomRestrictionTip();
                        getDataManager().setShowZoomRestrictionTip(false);
                    }
                });
            }
            else {
                neverShowTipButton.setVisibility(View.GONE);
            }

            currentViewGroup.addView(greenTipView);
        }
    }

    protected void hideZoomRestrictionTip() {
        View greenTipView = currentViewGroup.findViewById(R.id.mapTipLayout);
        currentViewGroup.removeView(greenTipView);
    }

    public SlidingUpCollapseView getSlidingUpCollapseView() {
        return slidingUpCollapseView;
    }

    private void initSlidingUpPanelLayout() {
        slidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The toolbar slides up by its height times the offset; for a 56 px toolbar at
                // offset 0.5 that is 28 px, and at 1.0 it is fully hidden.
                toolbar.setTranslationY(-toolbar.getHeight() * slideOffset);
                slidingUpCollapseView.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                slidingUpCollapseView.onPanelCollapsed(panel);
            }

            @Override
            public void onPanelExpanded(View panel) {
                slidingUpCollapseView.onPanelExpanded(panel);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        // Both panel views are created once here and reused; back on either collapses the panel.
        venueListView = new VenueListView(getContext());
        isVenueListViewShowing = false;
        venueListView.setOnBackListener(new SlidingUpCollapseView.OnBackListener() {
            @Override
            public void onBack() {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        venueView = new VenueView(getContext(), false);
        venueView.setOnBackListener(new SlidingUpCollapseView.OnBackListener() {
            @Override
            public void onBack() {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    public void showVenueListView() {
        // Works on a copy of the current venue values. An empty result clears the panel.
        List<VenueDto> venueDtos = Utils.newArrayList(getDataManager().getCurrentVenueMap().values());

        if (!Utils.empty(venueDtos)) {
            // Only the first call adds the list and animates the panel toward 55 dp with a
            // duration argument of 200; later calls just replace the data.
            if (!isVenueListViewShowing) {
                clearPanelLayout();
                slidingUpCollapseView = venueListView;
                slidingUpPanelLayout.setPanelHeight(0);
                panelLayout.addView(slidingUpCollapseView);
                SlidingUpPanelResizeAnimation animation = new SlidingUpPanelResizeAnimation(slidingUpPanelLayout, convertDipToPx(55), 200);
                slidingUpPanelLayout.startAnimation(animation);
                isVenueListViewShowing = true;
            }

            venueListView.setData(venueDtos);
        }
        else {
            clearPanelLayout();
        }
    }

    public void showVenueView(VenueDto venue) {
        isVenueListViewShowing = false;
        clearPanelLayout();
        slidingUpCollapseView = venueView;
        // The panel height is reset to 0 before animating toward 85 dp, taller than the 55 dp used
        // for the list.
        slidingUpPanelLayout.setPanelHeight(0);
        panelLayout.addView(venueView);
        venueView.setData(venue);
        SlidingUpPanelResizeAnimation animation = new SlidingUpPanelResizeAnimation(slidingUpPanelLayout, convertDipToPx(85), 200);
        slidingUpPanelLayout.startAnimation(animation);
        venueView.setData(venue);
    }

    private float convertDipToPx(int dips) {
        // Converts with the screen density; at density 2.0, 55 dp gives 110 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    public boolean isSlidingUpPanelExpanded() {
        return SlidingUpPanelLayout.PanelState.EXPANDED == slidingUpPanelLayout.getPanelState();
    }

    public void clearPanelLayout() {
        // Resetting the flag makes the next showVenueListView add and animate the list again.
        panelLayout.removeAllViews();
        isVenueListViewShowing = false;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }
}
