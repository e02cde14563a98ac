/*
 * Shows one venue in a sliding-up panel: setData stores the Venue, and populate fills in the name,
 * category, address, distance, hotspot marks and tips, rebuilding both lists on each call. The
 * panel callbacks switch between a compact grey single-line header with a map marker and a
 * white-on-green multi-line header. The green styling is applied by a touch on the data area, not
 * by onPanelExpanded, which only reveals the Foursquare button in online mode. isExpanded is
 * shared by the touch listener and onPanelCollapsed, so the restyle happens once per expansion.
 * addMarkView and addTipView rely on populate having looked up their list layouts first.
 */
package org.lanvavik.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.Category;
import org.lanvavik.android.objects.Mark;
import org.lanvavik.android.objects.Tip;
import org.lanvavik.android.objects.User;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.utils.WMUtils;

public class VenueView extends SlidingUpCollapseView {
    /**
     * Joined with the venue's third-party id and FOURSQUARE_CLIENT_ID to build the page the
     * Foursquare button opens.
     */
    private static final String FOURSQUARE_VENUE_DETAILS_URL = "https://foursquare.com/venue/";
    /**
     * Query string appended after the venue id, so the final URL is base, then id, then
     * "?ref=...".
     */
    private static final String FOURSQUARE_CLIENT_ID =
            "?" + "ref=" + "YOUR_FOURSQUARE_REF";

    private View slideUpPanelView;
    private View venueViewToolbar;
    private ViewGroup venueDataLayout;
    private TextView nameMarkTextView;
    private TextView categoriesMarkTextView;
    private TextView noTipsTextView;
    private View foursquareButton;

    private ViewGroup markListLayout;
    private ViewGroup tipListLayout;
    private EditText tipEditText;
    private ImageView mapMarkerImageView;

    private Venue venue;
    /**
     * True while the expanded green styling is applied. The touch listener reads it so that it
     * restyles only once, and onPanelCollapsed clears it.
     */
    private boolean isExpanded;
    private MainActivity mainActivity;

    /**
     * Formats tip creation dates as a two-digit day, a two-digit month and a four-digit year,
     * separated by dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * The context is cast to MainActivity, so this view can only be built from that activity.
     * isExpanded chooses which styling initView applies first.
     */
    public VenueView(final Context context, boolean isExpanded) {
        super(context);
        mainActivity = (MainActivity) context;
        this.context = mainActivity;
        this.isExpanded = isExpanded;
        initView();
    }

    /**
     * Inflates venue_view into this view, looks up its children and wires the listeners. Every
     * child field that the final onPanelCollapsed or onPanelExpanded call touches must be assigned
     * before that call.
     */
    private void initView() {
        View.inflate(context, R.layout.venue_view, this);

        slideUpPanelView = findViewById(R.id.slideUpPanel);
        venueViewToolbar = findViewById(R.id.venueViewToolbar);

        venueDataLayout = findViewById(R.id.venueDataLayout);
        venueDataLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch down while collapsed restyles the header. Later touches see
                // isExpanded as true and change nothing.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isExpanded) {
                    mapMarkerImageView.setVisibility(GONE);
                    nameMarkTextView.setMaxLines(5);
                    nameMarkTextView.setSingleLine(false);
                    nameMarkTextView.setTextColor(getResources().getColor(R.color.white));
                    categoriesMarkTextView.setTextColor(getResources().getColor(R.color.white));
                    slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.green));
                    isExpanded = true;
                }
                // Returning false leaves the event unconsumed, so the sliding panel still receives
                // it and can be dragged.
                return false;
            }
        });

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        foursquareButton = findViewById(R.id.foursquareButton);
        foursquareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the venue page is a paid feature. Without the purchase, the premium
                // dialog is shown instead.
                if (mainActivity.getUserPreferences().isSkuPurchased(MainActivity.SKU_TO_FOURSQUARE)) {
                    // venue is only set by setData, so this click needs data to have been supplied
                    // first.
                    String foursquareUrl = WMUtils.join("", FOURSQUARE_VENUE_DETAILS_URL,
                            venue.getThirdPartyId(), FOURSQUARE_CLIENT_ID);
                    Intent foursquareIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(foursquareUrl));
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an Activity.
                    foursquareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WMApp.getContext().startActivity(foursquareIntent);
                } else {
                    mainActivity.showPremiumFeatureDialog(
                            context.getString(R.string.to_foursquare_purchase_description)
                    );
                }
            }
        });

        mapMarkerImageView = findViewById(R.id.mapMarkerImageView);
        nameMarkTextView = findViewById(R.id.markNameTextView);
        categoriesMarkTextView = findViewById(R.id.markCategoriesTextView);

        // Applies the starting styling. Neither handler uses its view argument, so null is passed.
        if (!isExpanded) {
            onPanelCollapsed(null);
        } else {
            onPanelExpanded(null);
        }
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // Moves the data area down by the toolbar height scaled by the slide offset. With a 56 px
        // toolbar, offset 0 gives 0, offset 0.5 gives 28 px and offset 1 gives the full 56 px.
        venueDataLayout.setTranslationY(venueViewToolbar.getHeight() * slideOffset);
    }

    @Override
    public void onPanelCollapsed(View view) {
        ((RelativeLayout.LayoutParams) venueDataLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        mapMarkerImageView.setVisibility(VISIBLE);
        nameMarkTextView.setMaxLines(1);
        nameMarkTextView.setSingleLine(true);
        nameMarkTextView.setTextColor(getResources().getColor(R.color.grey));
        categoriesMarkTextView.setTextColor(getResources().getColor(R.color.grey));
        slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.white));
        // Clearing the flag lets the next touch down restyle the header again.
        isExpanded = false;
        // Foursquare button
        foursquareButton.setVisibility(GONE);
    }

    @Override
    public void onPanelExpanded(View view) {
        // Foursquare button
        if (WMApp.isOnlineMode()) {
            foursquareButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setData(Object data) {
        // The cast requires a Venue. The field is kept for the Foursquare button click.
        this.venue = (Venue) data;
        populate(venue);
    }

    protected void populate(Venue venue) {
        nameMarkTextView.setText(venue.getName());

        Category category = venue.getCategory();
        if (category != null) {
            categoriesMarkTextView.setText(category.getName());
        }

        TextView formattedAddressTextView = findViewById(R.id.formattedAddressTextView);
        formattedAddressTextView.setText(venue.getLocation().getFormattedAddress());

        TextView distanceTextView = findViewById(R.id.distanceTextView);
        Long distance = venue.getLocation().getDistance();
        // A negative distance hides the text. Otherwise the distance is divided by 1000. For
        // example, 1500 gives 1.5, which is over 1, so it shows with one decimal and the km string
        // ("1.5 km", with the default locale's decimal sign). 800 gives 0.8 and 1000 gives exactly
        // 1.0; neither is over 1, so the raw value shows with the m string ("800 m", "1000 m").
        if (distance < 0) {
            distanceTextView.setVisibility(GONE);
        } else {
            double distanceDouble = distance / 1000d;
            String measure;

            if (distanceDouble > 1) {
                measure = String.format("%.1f", distanceDouble);
                measure = WMUtils.join(" ", measure, getContext().getString(R.string.km));
            } else {
                measure = WMUtils.join(" ", distance, getContext().getString(R.string.m));
            }
            distanceTextView.setText(measure);
        }

        // marks list
        markListLayout = findViewById(R.id.markListLayout);
        // Cleared first so that repeated setData calls do not stack rows left from the previous
        // venue.
        markListLayout.removeAllViews();

        ViewGroup hotspotsFieldsLayout = findViewById(R.id.hotspotsLayout);
        if (WMUtils.empty(venue.getMarks())) {
            hotspotsFieldsLayout.setVisibility(GONE);
        } else {
            hotspotsFieldsLayout.setVisibility(VISIBLE);

            List<Mark> marks = WMUtils.newArrayList(venue.getMarks());
            // Sorted oldest first by createdAt. Because addMarkView inserts each row at index 0,
            // the screen ends up newest first: marks created at t1 < t2 < t3 display as t3, t2,
            // t1.
            Collections.sort(marks, new Comparator<Mark>() {
                @Override
                public int compare(Mark object1, Mark object2) {
                    return object1.getCreatedAt().compareTo(object2.getCreatedAt());
                }
            });

            for (Mark mark : marks) {
                addMarkView(mark);
            }
        }

        // tips list
        tipListLayout = findViewById(R.id.tipListLayout);
        // Cleared for the same reason as the mark list, so tip rows never accumulate across calls.
        tipListLayout.removeAllViews();

        noTipsTextView = findViewById(R.id.noTipsTextView);
        if (WMUtils.empty(venue.getTips())) {
            noTipsTextView.setVisibility(VISIBLE);
        } else {
            noTipsTextView.setVisibility(GONE);

            List<Tip> tips = WMUtils.newArrayList(venue.getTips());
            // The same ascending sort plus insertion at index 0 as for marks, so the newest tip is
            // on top.
            Collections.sort(tips, new Comparator<Tip>() {
                @Override
                public int compare(Tip object1, Tip object2) {
                    return object1.getCreatedAt().compareTo(object2.getCreatedAt());
                }
            });

            for (Tip tip : tips) {
                addTipView(tip);
            }
        }
    }

    /**
     * Builds one hotspot row and inserts it at the top of markListLayout. That field is only found
     * in populate, so this must run after it.
     */
    public void addMarkView(Mark mark) {
        LinearLayout hotspotView = (LinearLayout) inflate(getContext(), R.layout.hotspot_item_view, null);
        TextView textView = hotspotView.findViewById(R.id.ssidTextView);
        textView.setText(mark.getSsid());
        // Open hotspots show only the open label. Others show the password label and the password,
        // with a leading space separating it from the label.
        if (mark.getIsOpen()) {
            hotspotView.findViewById(R.id.isOpenTextView).setVisibility(VISIBLE);
        } else {
            hotspotView.findViewById(R.id.passwordLabelTextView).setVisibility(VISIBLE);
            textView = hotspotView.findViewById(R.id.passwordTextView);
            textView.setText(" " + mark.getPassword());
            textView.setVisibility(VISIBLE);
        }
        markListLayout.addView(hotspotView, 0);
    }

    /**
     * Builds one tip row and inserts it at the top of tipListLayout, which populate looks up.
     */
    public void addTipView(Tip tip) {
        LinearLayout tipView = (LinearLayout) inflate(getContext(), R.layout.tip_item_view, null);

        User user = tip.getUser();
        if (user != null) {
            TextView textView = tipView.findViewById(R.id.ssidTextView);
            // The author is shown as first and last name joined by a space. If that trims to
            // nothing (two empty names give " "), the user's email is shown instead. Without a
            // user, the author text stays as inflated.
            String fullName = WMUtils.join(" ", user.getFirstName(), user.getLastName());
            fullName = WMUtils.empty(fullName.trim()) ? user.getEmail() : fullName;
            textView.setText(fullName);
        }
        TextView textView = tipView.findViewById(R.id.tipDateTextView);
        textView.setText(dateFormat.format(tip.getCreatedAt()));
        textView = tipView.findViewById(R.id.tipTextView);
        textView.setText(tip.getText());
        tipListLayout.addView(tipView, 0);
    }
}
