/*
 * Turns typed text into address suggestions. The filter geocodes the text into at most ten Address
 * results, and publishResults swaps them into this adapter's own addresses list and notifies
 * observers. getCount, getItem and getView read that list instead of the ArrayAdapter's internal
 * storage, so nothing is shown until a filter pass has completed.
 */
package org.lanvavik.android.views.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lanvavik.android.R;
import org.lanvavik.android.utils.Utils;

public class GeoSearchAdapter extends ArrayAdapter<Address> implements Filterable {

    /**
     * Null until the first filter pass. After that it is only ever replaced, never edited in
     * place.
     */
    private List<Address> addresses;

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each query gets its own FilterResults, so a newer query cannot change what the UI
            // thread is publishing.
            FilterResults filterResults = new FilterResults();
            // Runs on the filter's worker thread, which keeps the blocking Geocoder call off the
            // UI thread. A null constraint or an IOException leaves this list empty, and a null
            // geocoder result is replaced by an empty list.
            List<Address> addresses = new ArrayList<>();
            if (constraint != null)
                try {
                    Geocoder geocoder = new Geocoder(getContext());
                    addresses = geocoder.getFromLocationName(constraint.toString(), 10);
                    addresses = addresses != null ? addresses : new ArrayList<Address>();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            filterResults.values = addresses;
            filterResults.count = addresses.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            addresses = (List<Address>) results.values;
            // A non-empty result reports that the data changed; an empty result tells observers
            // the data set is no longer valid.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public GeoSearchAdapter(Context context) {
        super(context, R.layout.item_search);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search, parent, false);
        }
        Address address = addresses.get(position);
        TextView mainAddressLineTextView = (TextView) convertView.findViewById(R.id.mainAddressLineTextView);
        // The first line joins street, sub-thoroughfare and locality with commas. The second line
        // joins admin area and country, and is hidden when it is blank after trimming.
        String mainAddressLine = Utils.join(", ", address.getThoroughfare(), address.getSubThoroughfare(), address.getLocality());
        mainAddressLineTextView.setText(mainAddressLine);
        TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
        String addressLine = Utils.join(", ", address.getAdminArea(), address.getCountryName()).trim();
        if (!Utils.empty(addressLine)) {
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(addressLine);
        } else {
            addressTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Address getItem(int position) {
        // Returns null past the end of the list, or before any results exist, instead of throwing.
        return addresses == null || position >= addresses.size() ? null : addresses.get(position);
    }

}
