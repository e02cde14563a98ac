/*
 * Lists venues in a RecyclerView, nearest first. setList sorts the given list in place by distance
 * and refreshes the view. onBindViewHolder fills each recycled VenueViewHolder with the name,
 * category and formatted distance, and forwards row touches to the listener set through
 * setOnItemTouchListener. That listener must be set before the first touch, because it is called
 * without a null check.
 */
package org.lanvavik.android.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavik.android.R;
import org.lanvavik.android.model.network.dto.CategoryDto;
import org.lanvavik.android.model.network.dto.VenueDto;
import org.lanvavik.android.utils.Utils;

public class VenueItemViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Empty until setList is called, so getItemCount is zero and nothing binds before then.
     */
    private List<VenueDto> list = Collections.emptyList();
    private OnItemTouchListener onItemTouchListener;
    private boolean showDistance = true;

    public VenueItemViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VenueViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_mark_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VenueDto venue = list.get(position);
        VenueViewHolder h = ((VenueViewHolder) holder);
        h.markNameTextView.setText(venue.getName());

        // Category visibility is set in both branches because a recycled holder may still carry
        // the state of the venue it showed before.
        CategoryDto category = venue.getCategory();
        if (category != null) {
            h.categoriesTextView.setVisibility(View.VISIBLE);
            h.categoriesTextView.setText(category.getName());
        } else {
            h.categoriesTextView.setVisibility(View.GONE);
        }

        if (showDistance) {
            Long distance = venue.getLocation().getDistance();

            // A negative distance hides both the icon and the text. Otherwise values above 1000 m
            // show as kilometres with one decimal, so 2345 gives "2.3 km"; smaller values show as
            // metres, so 800 gives "800 m".
            if (distance < 0) {
                h.compassIconImageView.setVisibility(View.GONE);
                h.markDistanceTextView.setVisibility(View.GONE);
            } else {
                h.compassIconImageView.setVisibility(View.VISIBLE);
                h.markDistanceTextView.setVisibility(View.VISIBLE);
                double distancekm = distance / 1000.0;

                if (distancekm > 1) {
                    h.markDistanceTextView.setText(Utils.join(" ", String.format("%.1f", distancekm), context.getString(R.string.km)));
                } else {
                    h.markDistanceTextView.setText(Utils.join(" ", String.valueOf(distance), context.getString(R.string.m)));
                }
            }
        } else {
            h.markDistanceLayout.setVisibility(View.GONE);
        }

        // Each bind creates a new listener that captures this row's venue. The listener's return
        // value decides whether the touch is consumed.
        h.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onItemTouchListener.onTouch(venue, v, event);
            }
        });
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    public void setList(List<VenueDto> list) {
        this.list = list;
        // Sorts the caller's own list, which must therefore be mutable, by ascending distance.
        // Negative distances come first, so 1200, -1, 300 becomes -1, 300, 1200.
        Collections.sort(list, new Comparator<VenueDto>() {
            @Override
            public int compare(VenueDto mark1, VenueDto mark2) {
                Long distanceForFirstMark = mark1.getLocation().getDistance();
                Long distanceForSecondMark = mark2.getLocation().getDistance();
                return distanceForFirstMark.compareTo(distanceForSecondMark);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemTouchListener {
        boolean onTouch(VenueDto venue, View view, MotionEvent event);
    }

    public class VenueViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are package-private so that
         * VenueItemViewAdapter$VenueViewHolder_ViewBinding can assign them directly.
         */
        @BindView(R.id.categoriesTextView)
        TextView categoriesTextView;
        @BindView(R.id.markNameTextView)
        TextView markNameTextView;
        @BindView(R.id.markDistanceTextView)
        TextView markDistanceTextView;
        @BindView(R.id.compassIconImageView)
        ImageView compassIconImageView;
        @BindView(R.id.markDistanceLayout)
        ViewGroup markDistanceLayout;

        VenueViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
