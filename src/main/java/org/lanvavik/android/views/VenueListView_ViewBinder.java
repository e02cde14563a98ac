/*
 * Gives Butter Knife a factory for VenueListView: bind builds a VenueListView_ViewBinding that
 * fills the view's fields and returns it as the Unbinder.
 */
package org.lanvavik.android.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({"unchecked", "UnusedParameters"})
public final class VenueListView_ViewBinder implements ViewBinder<VenueListView> {
  @Override public Unbinder bind(Finder finder, VenueListView target, Object source) {
    return new VenueListView_ViewBinding<>(target, finder, source);
  }
}
