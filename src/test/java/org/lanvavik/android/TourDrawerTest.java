/*
 * Covers the first-run tour (pages, indicator dots, buttons, closing and fragment cleanup), the
 * navigation drawer and how back handles it, and the rate-app dialog opened from the drawer with
 * its store and web fallbacks. drawerItems finds the drawer list by walking the window's view
 * tree. openRateDialog opens the drawer, taps the first item and returns the dialog that appears.
 * In the rating tests, setting the bar's value alone stores it and may start an activity, with no
 * button press.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.lanvavik.android.ui.TourFragment;
import org.lanvavik.android.ui.TourPageFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TourDrawerTest extends AppTestBase {

    /**
     * Reads the solid colour of the dot at a position; each dot's background is a
     * GradientDrawable.
     */
    private int dotColor(int position) {
        ViewGroup dots = find(R.id.viewPagerIndicator);
        return ((GradientDrawable) dots.getChildAt(position).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void tourPagesDotsAndButtonsFollowThePageAndGetStartedCloses() {
        start(false);
        ViewPager pager = find(R.id.premium_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The current page's dot is green_dark and the others are white_pressed, so a page change
        // swaps the two colours.
        int green = ContextCompat.getColor(activity, R.color.green_dark);
        int white = ContextCompat.getColor(activity, R.color.white_pressed);
        assertEquals(green, dotColor(0));
        assertEquals(white, dotColor(1));
        assertEquals(View.VISIBLE, find(R.id.getStartedButton).getVisibility());
        // During the tour the toolbar has no navigation icon; it appears once the tour closes.
        assertNull(activity.getToolbar().getNavigationIcon());

        pager.setCurrentItem(1);
        idle();
        assertEquals(white, dotColor(0));
        assertEquals(green, dotColor(1));
        // On page 1 the unlock button shows, and Get started is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, find(R.id.unlockPremiumButton).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.getStartedButton).getVisibility());

        // Page 3 is the last of the 4 pages, where Get started shows again.
        pager.setCurrentItem(3);
        idle();
        assertEquals(View.VISIBLE, find(R.id.getStartedButton).getVisibility());
        find(R.id.getStartedButton).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG));
        // Closing through Get started records the tour as shown, so later starts skip it.
        assertTrue(activity.getUserPreferences().isTourShown());
        assertNotNull(activity.getToolbar().getNavigationIcon());
    }

    @Test
    public void theTourKeepsItsPagesWhenItsViewIsMadeAgainAndTakesThemAlongWhenItCloses() {
        start(false);
        Fragment tour = activity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG);
        // Detaching and attaching rebuilds the fragment's view while keeping the fragment. The
        // pager must then still hold 4 pages, with exactly 4 dots.
        activity.getSupportFragmentManager().beginTransaction().detach(tour).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tour).commitNow();
        idle();
        assertEquals(4, ((ViewPager) find(R.id.premium_view_pager)).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) find(R.id.viewPagerIndicator)).getChildCount());

        find(R.id.getStartedButton).performClick();
        idle();
        // After the tour closes, none of its page fragments remain in the activity's fragment
        // manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof TourPageFragment);
        }
    }

    @Test
    public void drawerOpensFromItsIconAndBackClosesItThenLeaves() {
        start(true);
        clickToolbarNavigation();
        assertTrue(activity.getDrawer().isDrawerOpen());
        ListView items = drawerItems();
        // The drawer list has two items; item 0 opens the rate dialog.
        assertEquals(2, items.getAdapter().getCount());

        // The first back closes the open drawer and keeps the activity; the second back finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.getDrawer().isDrawerOpen());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private ListView drawerItems() {
        ListView found = findListView(activity.getWindow().getDecorView());
        assertNotNull(found);
        return found;
    }

    /**
     * Depth-first search for the first ListView whose adapter holds exactly 2 items; it returns
     * null if there is none. The count check is what singles out the drawer's list.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter().getCount() == 2) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MaterialDialog openRateDialog() {
        clickToolbarNavigation();
        ListView items = drawerItems();
        // The row is rendered only to pass to the click. Position 0 is the rate-app item.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        idle();
        // Choosing an item closes the drawer before the dialog is returned.
        assertFalse(activity.getDrawer().isDrawerOpen());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateAppStoresTheRatingAndOpensTheStoreForFourOrFive() {
        start(true);
        // Clears activity starts left over from launch, so the next one read is the one the rating
        // causes.
        shadowOf(activity).clearNextStartedActivities();
        // The stored last rating seeds the bar, so it opens at 3.
        activity.getUserPreferences().setLastRatingApp(3);
        MaterialDialog dialog = openRateDialog();
        assertTrue(dialog.isShowing());
        RatingBar ratingBar = dialog.getCustomView().findViewById(R.id.ratingBar);
        assertEquals(3f, ratingBar.getRating(), 0);

        // A rating of 5 is stored, closes the dialog and opens the store app's page for the
        // package.
        ratingBar.setRating(5);
        assertEquals(5f, activity.getUserPreferences().getLastRatingApp(), 0);
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=org.lanvavik.android"), shadowOf(activity).getNextStartedActivity().getData());

        // A low rating is stored but opens nothing; Close dismisses
        dialog = openRateDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(2);
        // A rating of 2 is stored but starts no activity.
        assertEquals(2f, activity.getUserPreferences().getLastRatingApp(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog = openRateDialog();
        // The negative button closes the dialog.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateAppFallsBackToTheWebPageWithoutAStoreApp() {
        start(true);
        // With activity checks on, starting an intent that nothing resolves fails. The store URI
        // therefore finds no app, and only the web intent has a resolver registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.lanvavik.android"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        ((RatingBar) openRateDialog().getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 ends on the web page, since the store intent could not be started.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
