/*
 * Gives Butter Knife a factory for TourFragment: bind builds a TourFragment_ViewBinding for the
 * target over source and returns it as the Unbinder.
 */
package org.lanvavik.android.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({"unchecked", "UnusedParameters"})
public final class TourFragment_ViewBinder implements ViewBinder<TourFragment> {
  @Override public Unbinder bind(Finder finder, TourFragment target, Object source) {
    return new TourFragment_ViewBinding<>(target, finder, source);
  }
}
