/*
 * Shows one Venue full-screen by returning a VenueView as the fragment's view. The venue is given
 * through newInstance and saved as a Serializable so it survives recreation. The view's back
 * action pops this fragment off the back stack.
 */
package org.lanvavik.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.lanvavik.android.objects.Venue;

public class VenueDetailsFragment extends Fragment
{
	public static final String TAG = "VENUE";
	private Venue venue;
	private VenueView venueView;

	public static VenueDetailsFragment newInstance(Venue venue)
	{

		VenueDetailsFragment fragment = new VenueDetailsFragment();

		fragment.setVenue(venue);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restores the venue written under TAG; Venue must be Serializable for this save and
			// restore to work.
			venue = (Venue) savedInstanceState.getSerializable(TAG);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(TAG, venue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		venueView = new VenueView(getActivity(), true);
		// The venue must already be set, from newInstance or the restored bundle, before the view
		// is filled.
		venueView.setData(venue);
		return venueView;

	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so venueView exists; going back removes this fragment with the
		// same pop that MainActivity-level back handling uses.
		venueView.setOnBackListener(new SlidingUpCollapseView.OnBackListener()
		{
			@Override
			public void onBack()
			{
				getFragmentManager().popBackStackImmediate();
			}
		});

	}

	public void setVenue(Venue venue)
	{
		this.venue = venue;
	}
}
