/*
 * Fills the five view fields of a VenueViewHolder from source and later clears them. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it.
 * unbind sets each of those fields, and the stored target, back to null.
 */
package org.lanvavik.android.views.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.lanvavik.android.R;

public class VenueItemViewAdapter$VenueViewHolder_ViewBinding<T extends VenueItemViewAdapter.VenueViewHolder>
        implements Unbinder {
    protected T target;

    public VenueItemViewAdapter$VenueViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Each lookup raises an error naming the quoted field if the id is missing from source or
        // the view has the wrong type, so a layout mismatch shows up at bind time.
        target.markNameTextView =
                finder.findRequiredViewAsType(source, R.id.markNameTextView, "field 'markNameTextView'", TextView.class);
        target.categoriesTextView =
                finder.findRequiredViewAsType(source, R.id.categoriesTextView, "field 'categoriesTextView'", TextView.class);
        target.markDistanceTextView =
                finder.findRequiredViewAsType(source, R.id.markDistanceTextView, "field 'markDistanceTextView'", TextView.class);
        target.compassIconImageView =
                finder.findRequiredViewAsType(source, R.id.compassIconImageView, "field 'compassIconImageView'", ImageView.class);
        target.markDistanceLayout =
                finder.findRequiredViewAsType(source, R.id.markDistanceLayout, "field 'markDistanceLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.markNameTextView = null;
        target.categoriesTextView = null;
        target.markDistanceTextView = null;
        target.compassIconImageView = null;
        target.markDistanceLayout = null;

        this.target = null;
    }
}
