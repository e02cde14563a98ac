/*
 * Shows one venue in a slide-up panel with two looks: a collapsed look with a marker icon and a
 * single-line name, and an expanded look that adds the address, distance, dated tips and a
 * Foursquare button. The constructor runs initView, which wires the listeners and then applies the
 * starting look; setData then fills the content through populate and addTipView. The panel
 * callbacks and a touch on the data area switch between the looks and keep isExpanded in step. The
 * context passed in must be a MainActivity, because the premium dialog uses it as one.
 */
package org.lanvavik.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavik.android.App;
import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.model.DataManager;
import org.lanvavik.android.model.network.dto.CategoryDto;
import org.lanvavik.android.model.network.dto.TipDto;
import org.lanvavik.android.model.network.dto.UserDto;
import org.lanvavik.android.model.network.dto.VenueDto;
import org.lanvavik.android.utils.Utils;

public class VenueView extends SlidingUpCollapseView {

    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    private static final String FOURSQUARE_VENUE_DETAILS_URL = "https://foursquare.com/venue/";
    /**
     * Appended after the venue id as a ref query parameter when the Foursquare link is built.
     */
    private static final String FOURSQUARE_CLIENT_ID = "?ref=YOUR_FOURSQUARE_CLIENT_ID";

    private ViewGroup venueDataLayout;
    private View venueViewToolbar;
    private View slideUpPanelView;

    private ImageView mapMarkerImageView;
    private TextView nameMarkTextView;
    private TextView categoriesMarkTextView;

    private EditText tipEditText;

    private View foursquareButton;
    private ViewGroup tipListLayout;
    private TextView noTipsTextView;

    /**
     * Records which look is applied. The touch listener switches to the expanded look only while
     * this is false, and onPanelCollapsed sets it back to false.
     */
    private boolean isExpanded;
    private VenueDto venue;

    /**
     * Formats tip creation dates as a two-digit day and month and a four-digit year, separated by
     * dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private MainActivity mainActivity;

    public VenueView(Context context, boolean isExpanded) {
        super(context);
        // The cast throws ClassCastException for any other kind of context. The inherited context
        // field is set before initView because initView inflates with it.
        this.mainActivity = (MainActivity) context;
        this.context = mainActivity;
        this.isExpanded = isExpanded;
        initView();
    }

    private void initView() {
        // Inflates venue_view into this view itself, so every later findViewById searches that
        // layout.
        inflate(context, R.layout.venue_view, this);
        slideUpPanelView = findViewById(R.id.slideUpPanel);
        venueViewToolbar = findViewById(R.id.venueViewToolbar);

        venueDataLayout = (ViewGroup) findViewById(R.id.venueDataLayout);
        // A touch while collapsed switches to the expanded colours and a multi-line name at once,
        // without waiting for the panel to finish sliding. It does not show the Foursquare button,
        // which only onPanelExpanded does. Returning false leaves the touch unconsumed.
        venueDataLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isExpanded) {
                    mapMarkerImageView.setVisibility(View.GONE);
                    nameMarkTextView.setMaxLines(5);
                    nameMarkTextView.setSingleLine(false);
                    nameMarkTextView.setTextColor(getResources().getColor(R.color.white));
                    categoriesMarkTextView.setTextColor(getResources().getColor(R.color.white));
                    slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.green));
                    isExpanded = true;
                }
                return false;
            }
        });

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        foursquareButton = findViewById(R.id.foursquareButton);
        foursquareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the venue on Foursquare is a premium feature
                if (DataManager.getInstance().isSkuPurchased(MainActivity.SKU_TO_FOURSQUARE)) {
                    // The link is the base URL, the venue's third-party id and the ref parameter
                    // joined with no separator.
                    String venueFoursquareUrl = Utils.join("", FOURSQUARE_VENUE_DETAILS_URL,
                            venue.getThirdPartyId(), FOURSQUARE_CLIENT_ID);
                    Intent foursquareInetnt = new Intent(Intent.ACTION_VIEW, Uri.parse(venueFoursquareUrl));
                    // The activity is started through App.getContext() instead of mainActivity,
                    // and Android requires the new-task flag when an activity is started from a
                    // non-Activity context.
                    foursquareInetnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(foursquareInetnt);
                } else {
                    showPremiumFeatureDialog();
                }
            }
        });

        // The touch listener reads these fields only when a touch arrives, which is after initView
        // returns, so looking them up here is early enough.
        mapMarkerImageView = (ImageView) findViewById(R.id.mapMarkerImageView);
        nameMarkTextView = (TextView) findViewById(R.id.markNameTextView);
        categoriesMarkTextView = (TextView) findViewById(R.id.markCategoriesTextView);

        // This step comes last because both callbacks use the marker views and foursquareButton.
        // It passes a null panel, which neither callback reads.
        if (!isExpanded) {
            onPanelCollapsed(null);
        } else {
            onPanelExpanded(null);
        }
    }

    /**
     * The dialog explains that the Foursquare link needs a purchase. Its only button calls onBack
     * first and then brings up the tour screen with setOnlyPremium(true).
     */
    public void showPremiumFeatureDialog() {
        Dialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialog)
                .setTitle(R.string.premium_function)
                .setMessage(context.getString(R.string.to_foursquare_purchase_description))
                .setPositiveButton(R.string.premium_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBack();
                        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        // A TourFragment already registered under its tag is shown again;
                        // otherwise a new one is added to the container. This keeps repeated taps
                        // from stacking copies.
                        TourFragment tourFragment = (TourFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(TourFragment.TAG);
                        if (tourFragment == null) {
                            tourFragment = new TourFragment();
                            fragmentTransaction.add(R.id.container, tourFragment, TourFragment.TAG);
                        } else {
                            fragmentTransaction.show(tourFragment);
                        }

                        tourFragment.setOnlyPremium(true);

                        // Putting the transaction on the back stack lets Back reverse it.
                        fragmentTransaction
                                .addToBackStack(null)
                                .commit();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Moves the data area down by the toolbar height times the slide offset. For example, a 56
        // px toolbar at offset 0.5 gives a 28 px shift.
        venueDataLayout.setTranslationY(venueViewToolbar.getHeight() * slideOffset);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Sets the data area's margins to zero, then restores the collapsed look: marker icon
        // shown, name clipped to one line, grey text on white, and the Foursquare button hidden.
        RelativeLayout.LayoutParams venueDataLayoutParams = (RelativeLayout.LayoutParams) venueDataLayout.getLayoutParams();
        venueDataLayoutParams.setMargins(0, 0, 0, 0);
        mapMarkerImageView.setVisibility(VISIBLE);
        nameMarkTextView.setMaxLines(1);
        nameMarkTextView.setSingleLine(true);
        nameMarkTextView.setTextColor(getResources().getColor(R.color.grey));
        categoriesMarkTextView.setTextColor(getResources().getColor(R.color.grey));
        slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.white));
        isExpanded = false;
        foursquareButton.setVisibility(GONE);
    }

    @Override
    public void onPanelExpanded(View panel) {
        // Shows the Foursquare button only in online mode. The expanded colours come from the
        // touch listener, and isExpanded is not changed here.
        if (DataManager.isOnlineMode()) {
            foursquareButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setData(Object data) {
        // The argument must be a VenueDto. The field is kept so the Foursquare button can read the
        // venue's third-party id later.
        this.venue = (VenueDto) data;
        populate(venue);
    }

    protected void populate(VenueDto venue) {
        nameMarkTextView.setText(venue.getName());

        CategoryDto category = venue.getCategory();
        // A venue without a category leaves the text view showing whatever it held before.
        if (category != null) {
            categoriesMarkTextView.setText(category.getName());
        }

        TextView formattedAddressTextView = (TextView) findViewById(R.id.formattedAddressTextView);
        formattedAddressTextView.setText(venue.getLocation().getFormattedAddress());

        TextView distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        Long distance = venue.getLocation().getDistance();

        // A negative distance hides the text. Otherwise values above 1000 m show as kilometres
        // with one decimal, so 1500 gives "1.5 km". Exactly 1000 gives "1000 m" because 1.0 is not
        // above 1. The decimal separator follows the default locale.
        if (distance < 0) {
            distanceTextView.setVisibility(GONE);
        } else {
            double distancekm = distance / 1000.0;

            if (distancekm > 1) {
                distanceTextView.setText(Utils.join(" ", String.format("%.1f", distancekm), getContext().getString(R.string.km)));
            } else {
                distanceTextView.setText(Utils.join(" ", String.valueOf(distance), getContext().getString(R.string.m)));
            }
        }

        tipListLayout = (ViewGroup) findViewById(R.id.tipListLayout);
        // Clears the tips from any earlier setData so they do not pile up.
        tipListLayout.removeAllViews();

        noTipsTextView = (TextView) findViewById(R.id.noTipsTextView);

        if (Utils.empty(venue.getTips())) {
            noTipsTextView.setVisibility(VISIBLE);
        } else {
            noTipsTextView.setVisibility(GONE);

            List<TipDto> tips = Utils.newArrayList(venue.getTips());
            // Sorts the tips oldest first. addTipView inserts each row at index 0, so tips from
            // days 1, 2 and 3 end up displayed as 3, 2, 1.
            Collections.sort(tips, new Comparator<TipDto>() {
                @Override
                public int compare(TipDto o1, TipDto o2) {
                    return o1.getCreatedAt().compareTo(o2.getCreatedAt());
                }
            });

            for (TipDto tip : tips) {
                addTipView(tip);
            }
        }
    }

    /**
     * Builds one tip row and puts it at the top of tipListLayout, which populate must have looked
     * up first.
     */
    public void addTipView(TipDto tip) {
        LinearLayout tipLayout = (LinearLayout) View.inflate(getContext(), R.layout.item_tip_view, null);

        UserDto user = tip.getUser();
        if (user != null) {
            TextView userNameTextView = (TextView) tipLayout.findViewById(R.id.ssidTextView);
            String userName = Utils.join(" ", user.getFirstName(), user.getLastName());
            // Falls back to the e-mail address when the joined first and last names are blank
            // after trimming. With no user, the name view keeps the text from its layout.
            if (Utils.empty(userName.trim()))
                userName = user.getEmail();
            userNameTextView.setText(userName);
        }

        TextView tipDateTextView = (TextView) tipLayout.findViewById(R.id.tipDateTextView);
        tipDateTextView.setText(dateFormat.format(tip.getCreatedAt()));

        TextView tipTextView = (TextView) tipLayout.findViewById(R.id.tipTextView);
        tipTextView.setText(tip.getText());

        tipListLayout.addView(tipLayout, 0);
    }

}
