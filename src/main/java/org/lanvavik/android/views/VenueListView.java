/*
 * Lists venues in a RecyclerView inside a sliding-up panel and opens a VenueDetailsFragment for
 * the row where the user lifts a finger. setData feeds the adapter. onPanelSlide restyles the
 * panel header as the panel nears full open. onPanelCollapsed forgets the details fragment it
 * opened.
 */
package org.lanvavik.android.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.model.network.dto.VenueDto;
import org.lanvavik.android.views.adapters.VenueItemViewAdapter;

public class VenueListView extends SlidingUpCollapseView {

    @BindView(R.id.dragView)
    ViewGroup dragView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.slideUpPanel)
    View slideUpPanelView;
    @BindView(R.id.slideUpPanelTextView)
    TextView slideUpPanelTextView;

    private VenueItemViewAdapter venueItemViewAdapter;

    private VenueDetailsFragment venueDetailsFragment;

    /**
     * Whether the header has its expanded style; it lets onPanelSlide restyle only when a
     * threshold is crossed, not on every slide event.
     */
    private boolean isExpand = false;

    public VenueListView(Context context) {
        super(context);
        // Assigned before initView, which inflates the layout with it.
        this.context = context;
        initView();
    }

    @Override
    public void onPanelSlide(View v, float slideOffset) {
        // Between 0.8 and 0.9 neither branch runs, so the current style holds. Example: sliding to
        // 0.95 turns the header green, and sliding back to 0.85 keeps it green until the offset
        // drops below 0.8.
        if (slideOffset > 0.9 && !isExpand) {
            slideUpPanelView.setAlpha(1f);
            slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.green));
            slideUpPanelTextView.setTextColor(getResources().getColor(R.color.white));
            isExpand = true;
        } else if (slideOffset < 0.8 && isExpand) {
            slideUpPanelView.setAlpha(0.8f);
            slideUpPanelView.setBackgroundColor(getResources().getColor(R.color.white));
            slideUpPanelTextView.setTextColor(getResources().getColor(R.color.grey));
            isExpand = false;
        }
    }

    @Override
    public void onPanelCollapsed(View v) {
        venueDetailsFragment = null;
    }

    @Override
    public void onPanelExpanded(View v) {

    }

    private void initView() {
        // Inflates with this view as parent, so the ids bound next are found in the inflated
        // content.
        View view = View.inflate(context, R.layout.view_list, this);
        ButterKnife.bind(this, view);
        venueItemViewAdapter = new VenueItemViewAdapter(getContext());
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(venueItemViewAdapter);
        venueItemViewAdapter.setOnItemTouchListener(new VenueItemViewAdapter.OnItemTouchListener() {
            @Override
            public boolean onTouch(final VenueDto venue, View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Asks the ancestors not to intercept the gesture while a finger is down
                        // on a row; ACTION_UP lifts that request again.
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        // context must be a MainActivity whose layout has R.id.container; the
                        // fragment is kept in a field for onBack.
                        venueDetailsFragment = VenueDetailsFragment.newInstance(venue);
                        ((MainActivity)context).getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, venueDetailsFragment, VenueDetailsFragment.TAG)
                                .addToBackStack(null)
                                .commit();
                    }
                }
                // Each event is also forwarded to the row's own onTouchEvent, and the listener
                // always reports it as consumed.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        if (venueDetailsFragment != null) {
            venueDetailsFragment.getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void setData(Object data) {
        // data must be a List of VenueDto; the cast is unchecked, so a list of another element
        // type fails only later, when its items are read.
        venueItemViewAdapter.setList((List<VenueDto>) data);
    }
}
