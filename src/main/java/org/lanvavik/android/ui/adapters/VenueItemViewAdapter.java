/*
 * Lists venues as rows showing a name, a category and an optional distance. The constructor hands
 * the list to ArrayAdapter, keeps the same reference and sorts it nearest first with
 * ArrayAdapter.sort, so getItem and getView see the sorted order. Rows are built once per position
 * and cached in viewMap.
 */
package org.lanvavik.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.Category;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.utils.WMUtils;

public class VenueItemViewAdapter extends ArrayAdapter<Venue> {
    private List<Venue> venues;
    /**
     * When false, populate hides the whole distance layout. It is only changed by the two-argument
     * constructor.
     */
    private boolean showDistance = true;

    /**
     * Maps each list position to its row view, which is filled on first request and returned
     * unchanged afterwards.
     */
    private Map<Integer, View> viewMap;

    public VenueItemViewAdapter(List<Venue> venues) {
        super(WMApp.getContext(), R.layout.mark_item_view, venues);
        this.venues = venues;
        setNotifyOnChange(true);
        viewMap = new HashMap<Integer, View>();
        // Sorts ascending by distance, so distances of -1, 1500 and 200 become -1, 200, 1500.
        // ArrayAdapter.sort reorders the list given to super, which is the same list held in
        // venues.
        sort(new Comparator<Venue>() {
            @Override
            public int compare(Venue venue1, Venue venue2) {
                return venue1.getLocation().getDistance().compareTo(venue2.getLocation().getDistance());
            }
        });
    }

    public VenueItemViewAdapter(List<Venue> venueList, boolean showDistance) {
        this(venueList);
        // Assigned after this(...) returns, which works because the constructor builds no rows.
        this.showDistance = showDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A cached view takes priority and the passed-in convertView is ignored, so each
        // position's row is populated only once.
        convertView = viewMap.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mark_item_view, viewGroup, false);
            Venue venue = venues.get(position);
            populate(convertView, venue);
            viewMap.put(position, convertView);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return venues == null ? 0 : venues.size();
    }

    @Override
    public Venue getItem(int index) {
        return venues.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    protected void populate(View convertView, Venue venue) {
        TextView nameTextView = convertView.findViewById(R.id.markNameTextView);
        nameTextView.setText(venue.getName());

        Category category = venue.getCategory();
        TextView categoryTextView = convertView.findViewById(R.id.categoriesTextView);
        // Without a category, the text view is hidden rather than left empty.
        if (category != null) {
            categoryTextView.setText(category.getName());
        } else {
            categoryTextView.setVisibility(View.GONE);
        }

        if (showDistance) {
            TextView distanceTextView = convertView.findViewById(R.id.markDistanceTextView);
            Long distance = venue.getLocation().getDistance();
            // A negative distance hides both the compass icon and the text. Otherwise the km/m
            // rule is the same as in VenueView: 2300 gives "2.3 km", and 1000 or less shows
            // metres, such as "1000 m".
            if (distance < 0) {
                convertView.findViewById(R.id.compassIconImageView).setVisibility(View.GONE);
                distanceTextView.setVisibility(View.GONE);
            } else {
                double distanceDouble = distance / 1000d;
                String measure;

                if (distanceDouble > 1) {
                    measure = String.format("%.1f", distanceDouble);
                    measure = WMUtils.join(" ", measure, WMApp.getContext().getString(R.string.km));
                } else {
                    measure = WMUtils.join(" ", distance, WMApp.getContext().getString(R.string.m));
                }
                distanceTextView.setText(measure);
            }
        } else {
            ViewGroup markDistanceLayout = convertView.findViewById(R.id.markDistanceLayout);
            markDistanceLayout.setVisibility(View.GONE);
        }
    }
}
