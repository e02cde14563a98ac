/*
 * Shows one venue in a VenueView built with its second argument true, and pops the back stack when
 * that view reports back. The venue comes from newInstance and must be set before onCreateView,
 * which passes it to setData.
 */
package org.lanvavik.android.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lanvavik.android.model.network.dto.VenueDto;

public class VenueDetailsFragment extends Fragment {

    public static final String TAG = "VENUE";
    private VenueView venueView;
    private VenueDto venue;

    public static VenueDetailsFragment newInstance(VenueDto venue) {
        VenueDetailsFragment venueDetailsFragment = new VenueDetailsFragment();
        venueDetailsFragment.setVenue(venue);
        return venueDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        venueView = new VenueView(getActivity(), true);
        venueView.setData(venue);
        return venueView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has built venueView, so the listener is never set on
        // a null view.
        venueView.setOnBackListener(new VenueView.OnBackListener() {
            @Override
            public void onBack() {
                // Pops the top back-stack entry at once, which closes this screen when it was
                // added with addToBackStack, as VenueListView does.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

    public void setVenue(VenueDto venue) {
        this.venue = venue;
    }
}
