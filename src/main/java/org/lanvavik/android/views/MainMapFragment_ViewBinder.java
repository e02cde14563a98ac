/*
 * Hooks MainMapFragment into Butter Knife binding: bind creates a MainMapFragment_ViewBinding for
 * the target, finder and source.
 */
package org.lanvavik.android.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainMapFragment_ViewBinder implements ViewBinder<MainMapFragment> {
  @Override
  public Unbinder bind(Finder finder, MainMapFragment target, Object source) {
    return new MainMapFragment_ViewBinding<>(target, finder, source);
  }
}
