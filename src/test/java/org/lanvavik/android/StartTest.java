/*
 * Checks what happens on start: the toolbar, map, buttons and tour on a first run; no tour on
 * later runs; a one-time prompt with a settings link when location providers are off; and the
 * application's uncaught-exception guard. As the first two tests show, start(false) leaves the
 * tour unshown, while start(true) treats it as already seen.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.lanvavik.android.ui.TourFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsToolbarMapButtonsAndTour() {
        // false means the tour has not been shown yet, so the tour fragment is expected.
        start(false);

        assertTrue(activity.getToolbar().isShown());
        assertEquals("Lanvavik", activity.getToolbar().getTitle().toString());
        assertNotNull(map());
        assertTrue(((FloatingActionButton) find(R.id.myLocationFab)).isShown());
        assertTrue(((FloatingActionButton) find(R.id.refreshDownloadFab)).isShown());
        assertNotNull(find(R.id.sliding_layout));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));
        // The billing set-up recorded every SKU, unpaid
        assertNotNull(activity.getInventory());
        // Each SKU must be unpaid in preferences yet have details in the inventory, which shows
        // that billing set-up queried all of them.
        for (String sku : MainActivity.SKUS) {
            assertFalse(activity.getUserPreferences().isSkuPurchased(sku));
            assertNotNull(activity.getInventory().getSkuDetails(sku));
        }
        // Location services are on: no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterStartShowsNoTour() {
        start(true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));
    }

    @Test
    public void locationServicesOffTellsSoOnceAndOffersSettings() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are turned off before start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start(true);

        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second start does not tell again
        controller.pause().stop();
        ShadowDialog.reset();
        controller.start().resume();
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void crashGuardBroadcastsNullPointersAndPassesEveryExceptionOn() {
        // The default handler is global to the JVM, so the previous one is saved here and restored
        // at the end.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // Records each throwable passed down to it, so the test can see what the guard forwards.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.set(e);
            }
        });
        // Running onCreate again makes the application wrap the recording handler just installed;
        // the result is read back as the guard.
        RuntimeEnvironment.getApplication().onCreate();
        Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();

        // A NullPointerException makes the guard broadcast ACTION_MAPS_NPE and still pass the
        // exception down.
        guard.uncaughtException(Thread.currentThread(), new NullPointerException());
        assertEquals(WMApp.ACTION_MAPS_NPE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(passedOn.get() instanceof NullPointerException);

        IllegalStateException other = new IllegalStateException();
        // Any other exception is passed down as the very same instance, as assertSame checks.
        guard.uncaughtException(Thread.currentThread(), other);
        assertSame(other, passedOn.get());
        Thread.setDefaultUncaughtExceptionHandler(original);
    }
}
