/*
 * Exercises the premium details screen: the tour fragment in details mode, its SKU list dialog, a
 * purchase attempt, and survival across activity recreation. openPackages opens the details, taps
 * unlock, and returns the layout from the latest dialog that holds one row per SKU. text reads one
 * TextView of a row. In this setup a purchase is answered as failed, so the row's price stays
 * unchanged.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.lanvavik.android.ui.TourFragment;
import org.lanvavik.android.utils.billing.IabHelper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTestBase {

    /**
     * Needs a started activity. Each idle lets the fragment or dialog appear before it is looked
     * up.
     */
    private ViewGroup openPackages() {
        activity.showTourView(true);
        idle();
        find(R.id.unlockPremiumButton).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.skusLayout);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void premiumDetailsListsTheSkusAndAPurchaseIsAnsweredUnpaid() {
        // Even with the unlock-all SKU owned, the details screen still shows its premium pages and
        // the unlock button, as the checks below show.
        IabHelper.setOwned(MainActivity.SKU_UNLOCK_ALL_FEATURES, true);
        start(true);
        activity.showTourView(true);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));
        // In premium-details mode the pager has 2 pages, against the 4 of the first-run tour.
        assertEquals(2, ((ViewPager) find(R.id.premium_view_pager)).getAdapter().getCount());
        assertEquals("Premium details", activity.getToolbar().getTitle().toString());
        assertNotNull(activity.getToolbar().getNavigationIcon());
        assertEquals(View.VISIBLE, find(R.id.unlockPremiumButton).getVisibility());
        // The toolbar navigation icon closes the details screen and removes the tour fragment.
        clickToolbarNavigation();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));

        ViewGroup skus = openPackages();
        // There are four SKU rows. Row 0 carries a price, while row 2 shows "purchased" in place
        // of a price because that SKU is owned.
        assertEquals(4, skus.getChildCount());
        View foursquare = skus.getChildAt(0);
        // trim allows for whitespace around the title text.
        assertEquals("Foursquare linking", text(foursquare, R.id.skuTitleTextView).trim());
        assertEquals("Open a venue's page on Foursquare", text(foursquare, R.id.skuDescriptionTextView));
        assertEquals("$0.99", text(foursquare, R.id.skuPriceTextView));
        assertEquals("purchased", text(skus.getChildAt(2), R.id.skuPriceTextView));

        foursquare.performClick();
        idle();
        // The purchase ends in an error toast, and the row's price stays as it was.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertEquals("$0.99", text(foursquare, R.id.skuPriceTextView));
    }

    @Test
    public void premiumDetailsOutliveARecreation() {
        start(true);
        activity.showTourView(true);
        idle();
        // recreate rebuilds the activity, so the field must be refreshed from the controller
        // before any lookup.
        controller.recreate();
        activity = controller.get();
        idle();
        ViewPager pager = find(R.id.premium_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page after recreation is the offline-use page, so the pages came back in the
        // same order.
        assertEquals(activity.getString(R.string.use_in_offline), text(pager.getChildAt(0), R.id.skuTitleTextView));
    }

    @Test
    public void withoutInventoryAToastAsksForAConnection() {
        start(true);
        // A null inventory means no billing data; tapping unlock then only shows a toast asking
        // for a connection.
        activity.setInventory(null);
        activity.showTourView(true);
        idle();
        find(R.id.unlockPremiumButton).performClick();
        assertEquals(activity.getString(R.string.internet_connection_required), ShadowToast.getTextOfLatestToast());
    }
}
