/*
 * Shows a paged tour, either in full or, when onlyPremium is set, with only the premium pages, and
 * offers in-app purchase of premium packages. onCreateView builds the TourPageFragment list and
 * hands it to a pager adapter. It attaches one CircleIndicator dot per page, then tracks the
 * selected page to recolour the dots and swap the two buttons. The flag is set before the view is
 * created and is saved and restored through instance state under TAG. The unlock button opens a
 * dialog that lists each SKU from MainActivity's inventory and launches the purchase flow for SKUs
 * not yet bought.
 */
package org.lanvavik.android.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.utils.billing.IabHelper;
import org.lanvavik.android.utils.billing.IabResult;
import org.lanvavik.android.utils.billing.Purchase;
import org.lanvavik.android.utils.billing.SkuDetails;

public class TourFragment extends BaseFragment {

    /**
     * Also used as the bundle key for onlyPremium in onSaveInstanceState and onCreateView.
     */
    public static final String TAG = "PREMIUM_DETAILS";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * The host activity, cast once in onCreateView; the purchase code reads its inventory and
     * billing helper.
     */
    private MainActivity mainActivity;

    private List<TourPageFragment> tourPageFragments = new ArrayList<>();
    /**
     * The page whose dot is green; onPageSelected resets this page's dot before moving to the new
     * page.
     */
    private TourPageFragment currentTourPageFragment;

    /**
     * The page listener is registered before these are looked up and reads them on each page
     * change, so they must be assigned before any change fires.
     */
    private Button getStartedButton;
    private Button unlockPremiumButton;

    /**
     * False gives the full tour with the get-started button and no up arrow; true gives only the
     * premium pages with up navigation.
     */
    private boolean onlyPremium;

    @Override
    protected int getLayoutId() {
        return R.layout.tour_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A saved flag overrides whatever setOnlyPremium set, so a recreated fragment keeps its
        // mode.
        if (savedInstanceState != null) {
            onlyPremium = savedInstanceState.getBoolean(TAG);
        }
        // The host must be an AppCompatActivity; after setSupportActionBar with a toolbar,
        // getSupportActionBar returns an action bar for it.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (!onlyPremium) {
            toolbar.setTitle(getString(R.string.app_name));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            toolbar.setTitle(getString(R.string.premium_details));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setHasOptionsMenu(false);

        // Cast again, to MainActivity, so the host must be that class for the purchase code to
        // work.
        mainActivity = (MainActivity) getActivity();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.premium_view_pager);
        // Full tour order: intro, two premium pages, search. With onlyPremium only the two premium
        // pages remain, so the list is never empty and get(0) below is safe. A view made again
        // starts from an empty list.
        tourPageFragments.clear();
        if (!onlyPremium) {
            tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view,
                    R.drawable.get_access_to_wifi, false,
                    getString(R.string.find_venues_with_wifi), getString(R.string.get_access_to_millions_wifi)));
        }
        tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view,
                R.drawable.offline_mode_purchase, true,
                getString(R.string.use_in_offline), getString(R.string.offline_made_purchase_description)));
        tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view,
                R.drawable.to_foursquare_purchase, true,
                getString(R.string.foursquare_linking), getString(R.string.to_foursquare_purchase_description)));
        if (!onlyPremium) {
            tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view,
                    R.drawable.search, false,
                    getString(R.string.search_feature), getString(R.string.search_feature_description)));
        }
        // The adapter serves the instances from tourPageFragments, so indicators attached to them
        // below stay in step with the pages shown. The pages are this fragment's children.
        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        ViewGroup viewPagerIndicator = (ViewGroup) view.findViewById(R.id.viewPagerIndicator);
        // One dot per page in list order, so dot i belongs to page i. Each dot starts in the
        // inactive colour with an 8-pixel left margin.
        for (int i =0; i < tourPageFragments.size(); i++) {
            CircleIndicator circleIndicator = new CircleIndicator(getActivity());
            circleIndicator.setPosition(i);
            circleIndicator.changeColor(R.color.white_pressed);
            viewPagerIndicator.addView(circleIndicator);
            tourPageFragments.get(i).setCircleIndicator(circleIndicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.leftMargin = 8;
            circleIndicator.setLayoutParams(layoutParams);
        }
        // The pager opens at page 0, so its dot starts active; the buttons keep their initial
        // visibility until the first page change.
        currentTourPageFragment = tourPageFragments.get(0);
        currentTourPageFragment.getCircleIndicator().changeColor(R.color.green_dark);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTourPageFragment.getCircleIndicator().changeColor(R.color.white_pressed);
                // position indexes tourPageFragments directly, which holds because the adapter's
                // getItem and getCount read the same list.
                currentTourPageFragment = tourPageFragments.get(position);
                currentTourPageFragment.getCircleIndicator().changeColor(R.color.green_dark);

                // Example: in the full tour, pages 1 and 2 are premium, so selecting 1 shows
                // unlock and hides get started, and selecting 3 swaps them back.
                boolean isPremiumPage = currentTourPageFragment.isPremiumPage();
                // INVISIBLE rather than GONE keeps the space of both buttons in the layout.
                unlockPremiumButton.setVisibility(isPremiumPage ? View.VISIBLE : View.INVISIBLE);
                getStartedButton.setVisibility(!isPremiumPage ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getStartedButton = (Button) view.findViewById(R.id.getStartedButton);
        unlockPremiumButton = (Button) view.findViewById(R.id.unlockPremiumButton);
        // Premium-only mode has no non-premium page, so unlock shows from the start and no page
        // change brings get started back.
        if (onlyPremium) {
            getStartedButton.setVisibility(View.INVISIBLE);
            unlockPremiumButton.setVisibility(View.VISIBLE);
        }

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tour as seen, then pops the top back-stack entry at once.
                getDataManager().setTourIsShown(true);
                getFragmentManager().popBackStackImmediate();
            }
        });

        unlockPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no inventory there are no SKU details to list, so the user gets a toast
                // instead of the dialog.
                if (mainActivity.getInventory() != null) {
                    LayoutInflater inflater = getLayoutInflater(savedInstanceState);
                    View dialogView = inflater.inflate(R.layout.dialog_premium_packages, null);
                    android.support.v7.app.AlertDialog premiumPackagesDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setView(dialogView)
                            .create();
                    ViewGroup skusLayout = (ViewGroup) dialogView.findViewById(R.id.skusLayout);
                    // One row per entry in MainActivity.SKUS, in that order; each row takes its
                    // title, description and price from the inventory's details for that SKU.
                    for (final String sku : MainActivity.SKUS) {
                        SkuDetails skuDetails = mainActivity.getInventory().getSkuDetails(sku);
                        ViewGroup skuItemView = (ViewGroup) inflater.inflate(R.layout.sku_item_view, null);
                        TextView skuTitleTextView = (TextView) skuItemView.findViewById(R.id.skuTitleTextView);
                        String title = skuDetails.getTitle();
                        // Keeps the text before the first '(' as the title. Example: "Offline mode
                        // (Store)" gives "Offline mode " with its trailing space. A title made
                        // only of '(' splits to an empty array, so the full title is kept.
                        String[] skuSplittedTitle = skuDetails.getTitle().split("\\(");
                        if (skuSplittedTitle.length > 0) {
                            title = skuSplittedTitle[0];
                        }
                        skuTitleTextView.setText(title);
                        TextView skuDescriptionTextView = (TextView) skuItemView.findViewById(R.id.skuDescriptionTextView);
                        skuDescriptionTextView.setText(skuDetails.getDescription());
                        final TextView skuPriceTextView = (TextView) skuItemView.findViewById(R.id.skuPriceTextView);
                        skuPriceTextView.setText(skuDetails.getPrice());
                        skusLayout.addView(skuItemView);
                        final ImageView plusCircleImageView = (ImageView) skuItemView.findViewById(R.id.plusCircleImageView);
                        // Purchased rows get the check icon and the purchased label and no click
                        // listener, so they cannot start a purchase.
                        if (getDataManager().isSkuPurchased(sku)) {
                            plusCircleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_check_circle));
                            skuPriceTextView.setText(getString(R.string.purchased));
                        } else {
                            skuItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Starts billing for this SKU with
                                    // MainActivity.INAPP_BILLING_REQUEST as the request code and
                                    // an empty string as extra data; the outcome arrives in the
                                    // listener below.
                                    mainActivity.getIabHelper().launchPurchaseFlow(getActivity(), sku, MainActivity.INAPP_BILLING_REQUEST,
                                            new IabHelper.OnIabPurchaseFinishedListener() {
                                                @Override
                                                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                    // The result is ignored if the activity has no
                                                    // billing helper by the time it arrives.
                                                    if (mainActivity.getIabHelper() != null) {
                                                        if (result.isFailure()) {
                                                            Toast.makeText(getActivity(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            // On success the purchase is recorded through the
                                                            // data manager, and this row switches to the
                                                            // purchased look in place.
                                                            getDataManager().setIsSkuPurchased(sku, true);
                                                            plusCircleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_check_circle));
                                                            skuPriceTextView.setText(getString(R.string.purchased));
                                                        }
                                                    }
                                                }
                                            }, "");
                                }
                            });
                        }
                    }
                    // Rows are built each time the button is pressed, so every press shows a
                    // freshly filled dialog.
                    premiumPackagesDialog.show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Must be called before the view is created; onCreateView reads the flag once to build the
     * page list, toolbar and buttons.
     */
    public void setOnlyPremium(boolean onlyPremium) {
        this.onlyPremium = onlyPremium;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore the mode when the fragment is recreated.
        outState.putBoolean(TAG, onlyPremium);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * getCount and getItem both read tourPageFragments, so the list must be filled before
     * setAdapter and must keep that order while the pager uses it.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tourPageFragments.get(position);
        }

        @Override
        public int getCount() {
            return tourPageFragments.size();
        }
    }

    /**
     * An ImageView drawn only by its background, with position holding the index of the page the
     * dot belongs to.
     */
    public class CircleIndicator extends ImageView {
        private int position;

        public CircleIndicator(Context context) {
            super(context);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_indicator_shape).mutate());
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Takes a color resource id, not a color value. The background must be a GradientDrawable,
         * so circle_indicator_shape has to stay a shape drawable; each dot has its own mutated
         * copy, so recolouring one leaves the others as they are.
         */
        public void changeColor(int id) {
            GradientDrawable background = (GradientDrawable) getBackground();
            background.setColor(getResources().getColor(id));
        }
    }
}
