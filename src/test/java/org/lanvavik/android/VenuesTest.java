/*
 * Covers loading and showing venues: the my-location button with its permission request and
 * saved-location fallback, the too-far-out zoom tip, and the panel list and its return after
 * zooming out or a restart. It also covers marker taps, the full-screen details and their survival
 * across recreation, the release of location updates on destroy, and the paid external venue link.
 * Venues load after map moves and refreshes, so most tests wait for the venue map or panel to
 * reach a count before asserting. Zoom 15 marks a move to a location; zoom 2 is what the tests see
 * when no move happened.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.ui.TourFragment;
import org.lanvavik.android.ui.VenueDetailsFragment;
import org.lanvavik.android.ui.VenueView;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.billing.IabHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class VenuesTest extends AppTestBase {

    /**
     * Position of the venue that the marker-tap test taps.
     */
    private static final LatLng NORDLYS = new LatLng(59.9120, 10.7450);

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myLocationAsksForThePermissionAndFetchesTheLocationOnceGranted() throws InterruptedException {
        start(true);
        find(R.id.myLocationFab).performClick();
        idle();
        // Without the permission the map stays at zoom 2, and the click requests fine location.
        assertEquals(2f, map().getCameraPosition().zoom, 0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The device is placed at 0,0 before the grant. The two venues loaded afterwards show that
        // the move followed the simulated fix instead.
        deviceAt(0, 0);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.9125);
        location.setLongitude(10.7480);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 2);
        assertEquals(15f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void withoutAFixMyLocationFallsBackToTheSavedLocation() throws InterruptedException {
        deviceAt(0, 0);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With no last known GPS fix, the first click leaves the zoom at 2. Once a location is
        // saved in preferences, the next click moves there.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start(true);
        find(R.id.myLocationFab).performClick();
        idle();
        assertEquals(2f, map().getCameraPosition().zoom, 0);

        activity.getUserPreferences().setLocation(new LatLng(59.9125, 10.7480));
        find(R.id.myLocationFab).performClick();
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 2);
        assertEquals(15f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void myLocationMovesTheMapThereAndLoadsTheVenuesNearestFirst() throws InterruptedException {
        startAtMyLocation();
        assertEquals(15f, map().getCameraPosition().zoom, 0);
        assertEquals(59.9125, activity.getUserPreferences().getLocation().latitude, 1e-9);
        // At zoom 15 no zoom tip is shown.
        assertNull(find(R.id.mapTipLayout));

        ListView list = panelList();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Cafe Nordlys", text(first, R.id.markNameTextView));
        assertEquals("Cafe", text(first, R.id.categoriesTextView));
        // A nearby venue's distance is shown in whole metres.
        assertTrue(text(first, R.id.markDistanceTextView).matches("\\d+ m"));
        assertEquals("Sentrum Library", ((Venue) list.getAdapter().getItem(1)).getName());
        // The refresh-and-download button is visible while online; OfflineTest finds it GONE
        // offline.
        assertEquals(View.VISIBLE, find(R.id.floating_action_refresh_download_button).getVisibility());
    }

    @Test
    public void tooFarOutLoadsNothingAndTheZoomTipCanBeDismissedForGood() throws InterruptedException {
        start(true);
        // At the starting zoom a refresh loads nothing and shows the too-far-out tip without its
        // never-show button.
        clickRefresh();
        waitFor(() -> find(R.id.mapTipLayout) != null);
        // A short sleep and idle let pending work finish before the tip's text is read.
        Thread.sleep(300);
        idle();
        assertEquals("You are too far out. Zoom in to see the venues with Wi-Fi.", text(find(R.id.mapTipLayout), R.id.greeTipTextView));
        assertEquals(View.GONE, find(R.id.neverShowTipButton).getVisibility());
        assertTrue(WMUtils.getCurrentVenueMap().isEmpty());

        // At zoom 14 venues load, but a shorter tip still shows.
        moveCamera(59.9125, 10.7480, 14);
        clickRefresh();
        waitFor(() -> !WMUtils.getCurrentVenueMap().isEmpty());
        assertEquals("Zoom in to see the venues with Wi-Fi.", text(find(R.id.mapTipLayout), R.id.greeTipTextView));
        // The never-show button removes the tip and clears the preference, so the next refresh
        // shows no tip.
        find(R.id.neverShowTipButton).performClick();
        assertNull(find(R.id.mapTipLayout));
        assertFalse(activity.getUserPreferences().isShowZoomRestrictionTip());

        clickRefresh();
        // The progress bar hiding marks the end of the refresh; only then is the tip checked
        // again.
        waitFor(() -> !find(R.id.refreshDownloadProgressBar).isShown());
        assertNull(find(R.id.mapTipLayout));
    }

    @Test
    public void aPendingLocationRequestEndsWithTheScreen() {
        deviceAt(59.9125, 10.7480);
        start(true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the device location set, start leaves a location listener registered, and
        // destroying the activity must remove it.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theListComesBackToThePanelAfterZoomingOutAndAfterARestart() throws InterruptedException {
        startAtMyLocation();
        ViewGroup panel = find(R.id.panelLayout);
        // At zoom 5 the panel empties; back at zoom 15 the list returns as its single child.
        moveCamera(59.9125, 10.7480, 5);
        clickRefresh();
        waitFor(() -> panel.getChildCount() == 0);
        moveCamera(59.9125, 10.7480, 15);
        clickRefresh();
        waitFor(() -> panel.getChildCount() == 1);

        // After a full stop and restart, a refresh at the Bergen coordinates loads one venue into
        // the panel.
        controller.pause().stop().restart().start().resume();
        moveCamera(60.3970, 5.3240, 15);
        clickRefresh();
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 1);
        // The panel holds the exact view the activity reports as its collapse view.
        assertSame(panel.getChildAt(0), activity.getSlidingUpCollapseView());
        assertEquals("Bryggen Kafe", ((Venue) panelList().getAdapter().getItem(0)).getName());
    }

    @Test
    public void aMarkerTapShowsThatVenueInThePanelAndBackCollapsesIt() throws InterruptedException {
        startAtMyLocation();
        // Tapping the venue's position puts that venue's VenueView in the panel.
        tapMap(NORDLYS);
        VenueView venueView = (VenueView) activity.getSlidingUpCollapseView();
        assertEquals("Cafe Nordlys", text(venueView, R.id.markNameTextView));
        assertEquals("Cafe", text(venueView, R.id.markCategoriesTextView));
        assertEquals("Karl Johans gate 10, 0154 Oslo", text(venueView, R.id.formattedAddressTextView));
        assertTrue(text(venueView, R.id.distanceTextView).endsWith(" m"));

        ViewGroup hotspots = venueView.findViewById(R.id.markListLayout);
        assertEquals("Nordlys-Staff", text(hotspots.getChildAt(0), R.id.ssidTextView));
        // The expected password text begins with a space.
        assertEquals(" kaffe123", text(hotspots.getChildAt(0), R.id.passwordTextView));
        // The second hotspot shows its open-network marker.
        assertEquals(View.VISIBLE, hotspots.getChildAt(1).findViewById(R.id.isOpenTextView).getVisibility());
        ViewGroup tips = venueView.findViewById(R.id.tipListLayout);
        assertEquals("ola@example.org", text(tips.getChildAt(0), R.id.ssidTextView));
        assertEquals("15.06.2024", text(tips.getChildAt(0), R.id.tipDateTextView));
        assertEquals("Ingrid Berg", text(tips.getChildAt(1), R.id.ssidTextView));
        // The external link button stays hidden while the panel is collapsed and shows once the
        // panel is expanded.
        assertEquals(View.GONE, venueView.findViewById(R.id.foursquareButton).getVisibility());

        // The panel settles in computeScroll, which a draw pass calls
        SlidingUpPanelLayout panel = find(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        waitFor(() -> {
            panel.computeScroll();
            return activity.isSlidingUpPanelExpanded();
        });
        assertEquals(View.VISIBLE, venueView.findViewById(R.id.foursquareButton).getVisibility());

        // Back collapses the expanded panel without finishing the activity.
        activity.onBackPressed();
        waitFor(() -> {
            panel.computeScroll();
            return !activity.isSlidingUpPanelExpanded();
        });
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aListItemOpensTheVenueFullScreenUntilBack() throws InterruptedException {
        startAtMyLocation();
        // openFromList opens the first list venue full screen; its back button removes the details
        // fragment.
        VenueView details = openFromList();
        assertEquals("Cafe Nordlys", text(details, R.id.markNameTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.foursquareButton).getVisibility());
        details.findViewById(R.id.backButton).performClick();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG));

        ListView list = panelList();
        // Tapping row 1 also opens the details. Here the system back removes them and leaves the
        // activity running.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG));
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFullScreenVenueOutlivesARecreation() throws InterruptedException {
        startAtMyLocation();
        openFromList();
        controller.recreate();
        activity = controller.get();
        idle();
        // After recreation the details fragment is found by its tag, and its view still shows the
        // same venue.
        View details = activity.getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG).getView();
        assertEquals("Cafe Nordlys", text(details, R.id.markNameTextView));
    }

    @Test
    public void foursquareUnpaidLeadsToPremiumDetails() throws InterruptedException {
        startAtMyLocation();
        VenueView details = openFromList();
        details.findViewById(R.id.foursquareButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Premium function", dialog.getTitleView().getText().toString());
        // The dialog's positive button opens the premium details, which is the tour fragment.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));
    }

    @Test
    public void foursquarePurchasedOpensTheVenuePage() throws InterruptedException {
        // Owning the linking SKU before start makes the button send an ACTION_VIEW intent for the
        // venue's web page.
        IabHelper.setOwned(MainActivity.SKU_TO_FOURSQUARE, true);
        startAtMyLocation();
        VenueView details = openFromList();
        details.findViewById(R.id.foursquareButton).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI starts with the venue's page path and carries query parameters after it.
        assertTrue(intent.getDataString().startsWith("https://foursquare.com/venue/4b0a1c2df964a520e41f23e3?"));
    }
}
