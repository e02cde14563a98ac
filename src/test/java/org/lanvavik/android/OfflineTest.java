/*
 * Covers offline mode. Downloading venues is paid: without the purchase a premium dialog appears
 * and nothing is stored, and with it the venues are saved and later shown from storage once the
 * connection is gone. The second test needs a set order: download while online, cut the network,
 * let the app notice, then move the map so venues can only come from storage.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.lanvavik.android.services.tasks.DownloadVenuesTask;
import org.lanvavik.android.ui.VenueView;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.billing.IabHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OfflineTest extends AppTestBase {

    @Test
    public void downloadUnpaidShowsThePremiumDialogAndStoresNothing() throws InterruptedException {
        startAtMyLocation();
        clickRefresh();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Premium function", dialog.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.offline_made_purchase_description), dialog.getContentView().getText().toString());
        // loadVenues reads what a download stored, so an empty result proves the unpaid click
        // saved nothing.
        assertTrue(DownloadVenuesTask.loadVenues().isEmpty());
    }

    @Test
    public void downloadedVenuesLoadOfflineInsideTheVisibleArea() throws InterruptedException {
        // Marks the offline SKU as owned before start, so the activity sees it as purchased from
        // the outset.
        IabHelper.setOwned(MainActivity.SKU_OFFLINE_MODE, true);
        startAtMyLocation();
        clickRefresh();
        // The refresh button stops being clickable once the download is under way, which is the
        // signal waited for here.
        waitFor(() -> !find(R.id.refreshDownloadFab).isClickable());
        assertEquals(2, DownloadVenuesTask.loadVenues().size());
        assertTrue(find(R.id.refreshDownloadFab).isShown());

        // The connection goes; the next check finds it gone
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The return value is ignored; the call makes the app check connectivity again. idle then
        // runs whatever that check posted before the state is read.
        WMApp.isOnlineMode();
        idle();
        assertFalse(WMApp.isOnlineMode());

        // Clearing the map first means any venue found after the camera move came from storage,
        // not from the earlier online load.
        WMUtils.getCurrentVenueMap().clear();
        moveCamera(59.9120, 10.7450, 17);
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 1);
        assertEquals("Cafe Nordlys", WMUtils.getCurrentVenueMap().get("1").getName());
        // While offline, the refresh-and-download button is hidden.
        assertEquals(View.GONE, find(R.id.floating_action_refresh_download_button).getVisibility());

        VenueView details = openFromList();
        // The details view hides the external venue-page button when offline.
        assertEquals(View.GONE, details.findViewById(R.id.foursquareButton).getVisibility());
    }
}
