/*
 * Gives ButterKnife the binding for VenueViewHolder: bind returns a new
 * VenueItemViewAdapter$VenueViewHolder_ViewBinding that fills the holder's view fields from
 * source.
 */
package org.lanvavik.android.views.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VenueItemViewAdapter$VenueViewHolder_ViewBinder
        implements ViewBinder<VenueItemViewAdapter.VenueViewHolder> {
    @Override
    public Unbinder bind(Finder finder, VenueItemViewAdapter.VenueViewHolder target, Object source) {
        return new VenueItemViewAdapter$VenueViewHolder_ViewBinding<>(target, finder, source);
    }
}
