/*
 * Hosts the app's main screen: a navigation drawer, a sliding-up panel that shows either a list of
 * venues or a single venue, a tour fragment, and in-app billing. onCreate builds the drawer and
 * starts billing setup. The setup callback queries the owned SKUs, records each one's purchased
 * flag in UserPreferences and caches the Inventory. onStart may show the tour and, when Play
 * Services are present, builds the panel. Other classes drive the panel through showVenueListView,
 * showVenueView and clearPanelLayout, which share panelLayout, slidingUpCollapseView and
 * isVenueListViewShowing. onDestroy disposes the billing helper and nulls it so late billing
 * callbacks return early.
 */
package org.lanvavik.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.ui.BaseActivity;
import org.lanvavik.android.ui.CheckLocationHelper;
import org.lanvavik.android.ui.LocationSettingsDialog;
import org.lanvavik.android.ui.SlidingUpCollapseView;
import org.lanvavik.android.ui.SlidingUpPanelResizeAnimation;
import org.lanvavik.android.ui.TourFragment;
import org.lanvavik.android.ui.VenueDetailsFragment;
import org.lanvavik.android.ui.VenueListView;
import org.lanvavik.android.ui.VenueView;
import org.lanvavik.android.utils.UserPreferences;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.billing.IabHelper;
import org.lanvavik.android.utils.billing.IabResult;
import org.lanvavik.android.utils.billing.Inventory;
import org.lanvavik.android.utils.billing.Purchase;

public class MainActivity extends BaseActivity {

    /**
     * Drawer item identifiers; the click listener in initDrawer switches on these values to open
     * either the rating dialog or the premium-only tour.
     */
    protected static final int DRAWER_RATE_APP_ID = 2;
    protected static final int DRAWER_PREMIUM_ID = 3;

    private AccountHeader.Result accountHeaderResult;
    private Drawer.Result drawerResult;

    private ViewGroup panelLayout;
    private VenueListView venueListView;
    private VenueView venueView;
    private SlidingUpCollapseView slidingUpCollapseView;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * True while venueListView is the panel's content, so showVenueListView can refresh data
     * without re-adding and re-animating the view; clearPanelLayout and showVenueView reset it.
     */
    private boolean isVenueListViewShowing = false;

    /**
     * Static, so it is shared by every instance: true between onResume and onPause, and read
     * through isActive().
     */
    private static boolean isActive;

    /**
     * Tracks whether the toolbar shadow is currently visible, so onPanelSlide changes its
     * visibility only when this state flips.
     */
    private boolean toolbarShadowShow = true;

    private UserPreferences userPreferences;

    // (arbitrary) request code for the purchase flow
    public static final int INAPP_BILLING_REQUEST = 10001;
    private IabHelper iabHelper;

    public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Premium code keys
    public static final String SKU_TO_FOURSQUARE = "to_foursquare";
    public static final String SKU_OFFLINE_MODE = "offline_mode";
    public static final String SKU_UNLOCK_ALL_FEATURES = "unlock_all_premium_features";
    public static final String SKU_UNLOCK_ALL_CURRENT_AND_FUTURE_FEATURES = "unlock_all_current_and_future_features";
    /**
     * All product ids passed to the inventory query in onCreate; the query callback reads a
     * purchase for each of them.
     */
    public static final String[] SKUS = {SKU_TO_FOURSQUARE, SKU_OFFLINE_MODE, SKU_UNLOCK_ALL_FEATURES, SKU_UNLOCK_ALL_CURRENT_AND_FUTURE_FEATURES};

    /**
     * Last inventory returned by a successful query; it stays null until then, and a failed query
     * leaves it unchanged.
     */
    private Inventory inventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initDrawer();
        userPreferences = new UserPreferences(this);

        // Premium support
        iabHelper = new IabHelper(this, BASE_64_ENCODED_PUBLIC_KEY);

        // Setup runs asynchronously and a failed result is only logged. The inventory query starts
        // only if the helper reports setup done with no other async operation running.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d("WM_LOG", "Problem setting up In-app Billing: " + result);
                }

                // onDestroy sets iabHelper to null, so a callback that arrives after the activity
                // is destroyed stops here.
                if (iabHelper == null) return;

                if (iabHelper.isSetupDone() && !iabHelper.isAsyncInProgress()) {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    iabHelper.queryInventoryAsync(true, WMUtils.newArrayList(SKUS), new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                            if (iabHelper == null) return;

                            // On failure the stored purchase flags and the cached inventory keep
                            // their previous values.
                            if (result.isFailure()) {
                                Toast.makeText(MainActivity.this, "Failed to query inventory:: " + result, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Each SKU's flag is written as true when the inventory holds a
                            // purchase for it and false otherwise.
                            Purchase offlineModePurchase = inv.getPurchase(SKU_OFFLINE_MODE);
                            userPreferences.setIsSkuPurchased(SKU_OFFLINE_MODE, offlineModePurchase != null);

                            Purchase toFourSquarePurchase = inv.getPurchase(SKU_TO_FOURSQUARE);
                            userPreferences.setIsSkuPurchased(SKU_TO_FOURSQUARE, toFourSquarePurchase != null);

                            Purchase unlockAllPurchase = inv.getPurchase(SKU_UNLOCK_ALL_FEATURES);
                            userPreferences.setIsSkuPurchased(SKU_UNLOCK_ALL_FEATURES, unlockAllPurchase != null);

                            Purchase unlockAllAndFuturePurchase = inv.getPurchase(SKU_UNLOCK_ALL_CURRENT_AND_FUTURE_FEATURES);
                            userPreferences.setIsSkuPurchased(SKU_UNLOCK_ALL_CURRENT_AND_FUTURE_FEATURES, unlockAllAndFuturePurchase != null);

                            // Cached only after all four flags are stored.
                            setInventory(inv);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The tag lookup keeps a tour that the fragment manager already restored or added from
        // being added a second time on a restart.
        if (!userPreferences.isTourShown() && getSupportFragmentManager().findFragmentByTag(TourFragment.TAG) == null) {
            showTourView(false);
        }

        // Check for Google Play Services availability
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            Toast.makeText(this, "Google Play Services were not found on your device, please install it.", Toast.LENGTH_LONG).show();
        } else {

            // Check for location services enablement
            if (!CheckLocationHelper.checkLocationServiceEnabled(this)) {
                // Prompting for location settings does not stop the panel from being initialized
                // below.
                LocationSettingsDialog.getInstance(this);
            }

            // Lets do some work with window layout
            initSlidingUpPanelLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (requestCode == INAPP_BILLING_REQUEST) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initDrawer() {

        accountHeaderResult = new AccountHeader()
                .withActivity(this).
                        withHeaderBackground(R.drawable.img_drawer_header)
                .addProfiles(null)
                .build();

        drawerResult = new Drawer()
                .withActivity(this)
                .withToolbar(getToolbar())
                .withAccountHeader(accountHeaderResult)
                .withSelectedItem(-1)
                .withTranslucentStatusBar(true)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName(getString(R.string.rate_app))
                                .withIcon(getResources().getDrawable(R.drawable.ic_star))
                                .withIdentifier(DRAWER_RATE_APP_ID),
                        new PrimaryDrawerItem()
                                .withName(getString(R.string.premium_details))
                                .withIcon(getResources().getDrawable(R.drawable.ic_cart))
                                .withIdentifier(DRAWER_PREMIUM_ID))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            // Identifiers come from withIdentifier above; any other identifier
                            // matches no case and does nothing.
                            switch (drawerItem.getIdentifier()) {
                                case DRAWER_RATE_APP_ID:
                                    showRateAppDialog();
                                    break;

                                case DRAWER_PREMIUM_ID:
                                    showTourView(true);
                                    break;
                            }
                        }
                    }
                })
                .build();
    }


    /**
     * isOnlyPremium is passed to the fragment: false for the first-run tour from onStart, true
     * from the drawer and the premium dialog. An existing fragment found by tag is shown again
     * instead of being added twice. The transaction goes on the back stack so Back undoes it.
     */
    protected void showTourView(boolean isOnlyPremium){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TourFragment tourFragment = (TourFragment) getSupportFragmentManager().findFragmentByTag(TourFragment.TAG);
        if (tourFragment == null) {
            tourFragment = new TourFragment();
            ft.add(R.id.fragment_container, tourFragment, TourFragment.TAG);
        } else {
            ft.show(tourFragment);
        }

        tourFragment.setOnlyPremium(isOnlyPremium);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first matching case, in this order: close an open drawer, pop
        // the back stack while a venue details fragment exists, collapse an expanded panel,
        // otherwise default handling.
        if (drawerResult != null && drawerResult.isDrawerOpen())
            drawerResult.closeDrawer();
        else if(getSupportFragmentManager().findFragmentByTag(VenueDetailsFragment.TAG) != null){
            getSupportFragmentManager().popBackStackImmediate();
        } else if (slidingUpCollapseView != null && SlidingUpPanelLayout.PanelState.EXPANDED.equals(slidingUpPanelLayout.getPanelState())) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    public void showRateAppDialog() {

        // autoDismiss(false) keeps the dialog open when a button is pressed, so onNegative
        // dismisses it itself.
        final MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this).
                title(R.string.rate_app).
                negativeText(R.string.close).
                autoDismiss(false).
                backgroundColorRes(R.color.white).
                customView(R.layout.dialog_rate_app, true).
                callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).
                build();

        RatingBar ratingBar = dialog.getCustomView().findViewById(R.id.ratingBar);
        // The bar starts at the last stored rating. Any change stores the new rating and closes
        // the dialog. Only a rating of exactly 4 or 5 opens the store listing first, so 3.5 is
        // saved and nothing opens.
        ratingBar.setRating(userPreferences.getLastRatingApp());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                userPreferences.setLastRatingApp(rating);
                if (rating == 4 || rating == 5) {
                    openGooglePlay();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void openGooglePlay() {
        String packageName = getPackageName();
        // Tries the market: scheme first. If no activity handles it, ActivityNotFoundException
        // leads to the web listing URL with the same package id.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    public static boolean isActive() {
        return isActive;
    }

    public Drawer.Result getDrawer() {
        return drawerResult;
    }

    public SlidingUpCollapseView getSlidingUpCollapseView() {
        return slidingUpCollapseView;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Sliding Up panel
    /////////////////////////////////////////////////////////////////////////////////
    private void initSlidingUpPanelLayout() {
        // Looks up the panel views and wires the slide callbacks to the toolbar and to the current
        // SlidingUpCollapseView. Then it creates both panel content views, whose back listeners
        // collapse the panel.
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.setEnableDragViewTouchEvents(true);

        panelLayout = findViewById(R.id.panelLayout);

        final View toolbarShadow = getToolbarContainer().findViewById(R.id.toolbar_shadow);

        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Moves the toolbar up in proportion to the slide: with a 56 px toolbar, offset
                // 0.5 gives -28 and offset 1 gives -56, fully out of view. The panel callbacks
                // forward to whichever view slidingUpCollapseView currently points at.
                getToolbarContainer().setTranslationY(-getToolbar().getHeight() * slideOffset);
                slidingUpCollapseView.onPanelSlide(panel, slideOffset);

                // The shadow is hidden once the toolbar sits exactly one toolbar height up. While
                // the flag is false, the next slide callback makes the shadow visible again and
                // sets the flag back.
                if (toolbarShadowShow && getToolbarContainer().getTranslationY() == -getToolbar().getHeight()) {
                    toolbarShadow.setVisibility(View.GONE);
                    toolbarShadowShow = false;
                } else if (!toolbarShadowShow) {
                    toolbarShadow.setVisibility(View.VISIBLE);
                    toolbarShadowShow = true;
                }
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

        venueListView = new VenueListView(this);
        // The new list view is not yet in panelLayout, so the flag starts false.
        isVenueListViewShowing = false;
        venueListView.setOnBackListener(new SlidingUpCollapseView.OnBackListener() {
            @Override
            public void onBack() {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        venueView = new VenueView(this, false);
        venueView.setOnBackListener(new SlidingUpCollapseView.OnBackListener() {
            @Override
            public void onBack() {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    public void showVenueListView() {
        // The list is rebuilt from the values of the current venue map on each call.
        final ArrayList<Venue> venueList = WMUtils.newArrayList(WMUtils.getCurrentVenueMap().values());
        if (!WMUtils.empty(venueList)) {
            // Only the first call after the panel was cleared or switched adds the view and
            // animates; later calls just refresh the data through setData.
            if (!isVenueListViewShowing) {
                clearPanelLayout();
                slidingUpCollapseView = venueListView;
                // Height is set to 0 before the resize animation, which grows the panel to 55 dp
                // with the duration argument 200.
                slidingUpPanelLayout.setPanelHeight(0);
                panelLayout.addView(slidingUpCollapseView);

                SlidingUpPanelResizeAnimation resizeAnimation = new SlidingUpPanelResizeAnimation(slidingUpPanelLayout,
                        convertDipToPx(55), 200);
                slidingUpPanelLayout.startAnimation(resizeAnimation);

                isVenueListViewShowing = true;
            }
            venueListView.setData(venueList);
        } else {
            // With no venues, the panel content is removed and the flag is reset.
            clearPanelLayout();
        }
    }

    public void showVenueView(final Venue venue) {
        // Unlike the list, the single-venue view is always re-added and animated, here to 85 dp.
        // setData runs both before and after the animation starts.
        isVenueListViewShowing = false;
        clearPanelLayout();
        slidingUpCollapseView = venueView;
        slidingUpPanelLayout.setPanelHeight(0);
        panelLayout.addView(venueView);

        venueView.setData(venue);

        SlidingUpPanelResizeAnimation resizeAnimation = new SlidingUpPanelResizeAnimation(slidingUpPanelLayout,
                convertDipToPx(85), 200);
        slidingUpPanelLayout.startAnimation(resizeAnimation);

        venueView.setData(venue);
    }

    /**
     * Converts dp to pixels with the display density: 55 dp at density 2.0 gives 110.0.
     */
    private float convertDipToPx(int dips) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    public boolean isSlidingUpPanelExpanded() {
        return SlidingUpPanelLayout.PanelState.EXPANDED == slidingUpPanelLayout.getPanelState();
    }

    /**
     * Removes whichever content view is in the panel and resets the flag, so the next
     * showVenueListView re-adds the list.
     */
    public void clearPanelLayout() {
        panelLayout.removeAllViews();
        isVenueListViewShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes only when setup finished or an async call is still running. The field is then
        // nulled, which the billing callbacks in onCreate check.
        if (iabHelper != null && (iabHelper.isAsyncInProgress() || iabHelper.isSetupDone())) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    public void showPremiumFeatureDialog(String description) {
        // Show premium function dialog with a button leading to the premium details
        new MaterialDialog.Builder(MainActivity.this)
                .title(getString(R.string.premium_function))
                .content(description)
                .positiveText(getString(R.string.premium_details))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The positive button calls onBack on the current panel view before
                        // opening the tour limited to premium content.
                        slidingUpCollapseView.onBack();
                        showTourView(true);
                    }
                })
                .build()
                .show();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
