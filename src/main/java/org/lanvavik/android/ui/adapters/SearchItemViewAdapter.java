/*
 * Supplies geocoded address suggestions for typed search text. The Filter geocodes the text, sorts
 * the results by distance from the current location and passes the list to publishResults, which
 * stores it in the addresses field. getCount, getItem and getView read only that field, not the
 * ArrayAdapter's own storage. Each row splits the formatted address at commas into a main line and
 * the remainder.
 */
package org.lanvavik.android.ui.adapters;

import android.content.Context;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.services.LocationService;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.geocoder.Address;
import org.lanvavik.android.utils.geocoder.Geocoder;

public class SearchItemViewAdapter extends ArrayAdapter<Address> implements Filterable {
    /**
     * Holds the latest filter result. It is null until the first publish, and getCount and getItem
     * treat null as empty.
     */
    private List<Address> addresses;
    /**
     * Used by getDistanceForAddress to measure from the current position.
     */
    private LocationManager locationManager;

    public SearchItemViewAdapter() {
        super(WMApp.getContext(), R.layout.search_item_layout);
        setNotifyOnChange(true);
        locationManager = (LocationManager) WMApp.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<Address> addresses = new ArrayList<Address>();
            if (constraint != null) {
                Geocoder geocoder = new Geocoder();
                try {
                    addresses = geocoder.getAddresses(constraint.toString(), false, 10);
                    addresses = addresses != null? addresses : new ArrayList<Address>();
                    // Nearest first, using the LocationService distance for each address.
                    Collections.sort(addresses, new Comparator<Address>() {
                        @Override
                        public int compare(Address address1, Address address2) {
                            return getDistanceForAddress(address1).compareTo(getDistanceForAddress(address2));
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            filterResults.values = addresses;
            filterResults.count = addresses.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread. A non-empty result reports the data as changed; an empty
            // one reports it as invalidated.
            addresses = (List<Address>) filterResults.values;
            if (filterResults != null && filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    protected Long getDistanceForAddress(Address address) {
        return LocationService.distanceTo(address.getLatitude(), address.getLongitude(), locationManager);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the passed-in convertView is not reused.
        convertView = inflater.inflate(R.layout.search_item_layout, viewGroup, false);

        Address address = getItem(position);
        if (address != null) {
            populate(convertView, address);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Address getItem(int index) {
        // A missing list or an out-of-range index gives null, and getView then leaves the row
        // unfilled.
        return addresses != null && index < addresses.size() ? addresses.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    protected void populate(View convertView, Address address) {
        // For example, "Main St 5, Springfield, USA" splits into "Main St 5", " Springfield" and "
        // USA". The first piece becomes the main line, and the rest joined with "," give "
        // Springfield, USA", trimmed to "Springfield, USA". A string with no comma hides the
        // second line.
        List<String> formattedAddressLines =
                WMUtils.newArrayList(address.getFormattedAddress().split(","));

        TextView mainAddressLineTextView =
                convertView.findViewById(R.id.mainAddressLineTextView);
        mainAddressLineTextView.setText(formattedAddressLines.get(0));

        TextView addressTextView = convertView.findViewById(R.id.addressTextView);
        if (formattedAddressLines.size() > 1) {
            addressTextView.setVisibility(View.VISIBLE);
            formattedAddressLines.remove(0);
            String fullAddress = WMUtils.join(",", formattedAddressLines.iterator());
            addressTextView.setText(fullAddress.trim());
        } else {
            addressTextView.setVisibility(View.GONE);
        }
    }
}
