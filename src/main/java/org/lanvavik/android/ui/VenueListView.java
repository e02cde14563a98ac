/*
 * A sliding-up panel that lists venues and opens a details fragment when a row is tapped.
 * Panel-slide callbacks restyle the header when the panel is nearly open or closed. Touches on the
 * list stop the parent from intercepting them, so the list scrolls instead of the panel being
 * dragged. Back and collapse events close or forget the details fragment that is open.
 */
package org.lanvavik.android.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.ui.adapters.VenueItemViewAdapter;

public class VenueListView extends SlidingUpCollapseView
{

	private ListView listView;
	private View slideUpPanelView;
	private TextView slideUpPanelTextView;

	/**
	 * Tracks which header style is applied, so colours are only set when the state changes.
	 */
	private boolean isExpand = false;

	private VenueDetailsFragment venueDetailsFragment;

	public VenueListView(MainActivity context)
	{
		super(context);
		this.context = context;
		initView();
	}

	@Override
	public void onPanelExpanded(View panel)
	{

	}

	@Override
	public void onPanelSlide(View panel, float slideOffset)
	{
		// The gap between 0.9 and 0.8 keeps the style from flickering: at 0.85 the style stays
		// whichever it was last.
		if (slideOffset > 0.9 && !isExpand)
		{
			slideUpPanelView.setAlpha(1);
			slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.green));
			slideUpPanelTextView.setTextColor(getResources().getColor(R.color.white));
			isExpand = true;
		} else if (slideOffset < 0.8 && isExpand)
		{
			slideUpPanelView.setAlpha(0.8f);
			slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.white));
			slideUpPanelTextView.setTextColor(getResources().getColor(R.color.grey));
			isExpand = false;
		}
	}

	@Override
	public void onPanelCollapsed(View panel)
	{
		// Forgets the details fragment so a later onBack does not pop it again.
		venueDetailsFragment = null;
	}

	private void initView()
	{
		inflate(context, R.layout.mark_list_view, this);
		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// The adapter item is the Venue at the tapped position, given through setData.
				Venue venue = (Venue) listView.getAdapter().getItem(position);
				venueDetailsFragment = VenueDetailsFragment.newInstance(venue);
				((MainActivity) context).getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, venueDetailsFragment, VenueDetailsFragment.TAG)
						.addToBackStack(null).commit();
			}
		});
		listView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On press the parent may not intercept, so the list keeps the gesture; on release
				// interception is allowed again.
				switch (event.getAction())
				{

					case MotionEvent.ACTION_DOWN:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				// Passes the event to the list itself and returns true so no other handler
				// consumes it.
				v.onTouchEvent(event);
				return true;
			}
		});
		slideUpPanelView = findViewById(R.id.slideUpPanel);
		slideUpPanelTextView = findViewById(R.id.slideUpPanelTextView);
	}

	@Override
	public void onBack()
	{
		super.onBack();
		// Pops only when a details fragment was opened from this list and has not been cleared by
		// a collapse.
		if (venueDetailsFragment != null)
		{
			venueDetailsFragment.getFragmentManager().popBackStackImmediate();
		}

	}

	@Override
	public void setData(Object data)
	{
		// The data must be a List of Venue; any other type fails at this cast.
		List<Venue> venueList = (List<Venue>) data;
		listView.setAdapter(new VenueItemViewAdapter(venueList));
	}
}
