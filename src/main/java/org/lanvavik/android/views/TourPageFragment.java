/*
 * Holds one tour page's layout, image, title, description and premium flag, and inflates them in
 * onCreateView. TourFragment attaches a CircleIndicator to each page and reads isPremiumPage to
 * choose which button to show.
 */
package org.lanvavik.android.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavik.android.R;

/**
 * One tour page. All of its content comes from the setters in newInstance, not from arguments, and
 * is kept in the saved state, so a page made again after a restore has it too.
 */
public class TourPageFragment extends Fragment{

    private int resource;
    private String title;
    private String description;
    /**
     * Set by TourFragment after creation and not saved, so an instance rebuilt from state holds
     * null here until it is set again.
     */
    private TourFragment.CircleIndicator circleIndicator;
    private boolean isPremiumPage;
    private int drawable;

    /**
     * resource is a layout id and drawable an image resource id; title and description are shown
     * exactly as given.
     */
    public static TourPageFragment newInstance(int resource, int drawable, boolean isPremiumPage, String title, String description) {
        TourPageFragment tourPageFragment = new TourPageFragment();
        tourPageFragment.setResource(resource);
        tourPageFragment.setTitle(title);
        tourPageFragment.setDescription(description);
        tourPageFragment.setIsPremiumPage(isPremiumPage);
        tourPageFragment.setDrawable(drawable);
        return tourPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, when the values from newInstance stay; otherwise the saved
        // values replace them, read under the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            resource = savedInstanceState.getInt("resource");
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            isPremiumPage = savedInstanceState.getBoolean("isPremiumPage");
            drawable = savedInstanceState.getInt("drawable");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resource", resource);
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putBoolean("isPremiumPage", isPremiumPage);
        outState.putInt("drawable", drawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain skuTitleTextView, skuDescriptionTextView and tourPageImageView,
        // or the lookup returns null and the next call on it throws.
        View view = inflater.inflate(resource, container, false);
        TextView skuTitleTextView = (TextView) view.findViewById(R.id.skuTitleTextView);
        skuTitleTextView.setText(title);
        TextView skuDescriptionTextView = (TextView) view.findViewById(R.id.skuDescriptionTextView);
        skuDescriptionTextView.setText(description);
        ImageView tourPageImageView = (ImageView) view.findViewById(R.id.tourPageImageView);
        tourPageImageView.setImageResource(drawable);
        return view;
    }

    public TourFragment.CircleIndicator getCircleIndicator() {
        return circleIndicator;
    }

    public void setCircleIndicator(TourFragment.CircleIndicator circleIndicator) {
        this.circleIndicator = circleIndicator;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsPremiumPage(boolean isPremiumPage) {
        this.isPremiumPage = isPremiumPage;
    }

    /**
     * Read by TourFragment on each page change: true shows the unlock button, false the
     * get-started button.
     */
    public boolean isPremiumPage() {
        return isPremiumPage;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
