/*
 * Connects two menu items in MenuFragment's view to its click handlers and later disconnects them.
 * The constructor finds each required view, keeps it, and sets a debouncing listener that calls
 * the matching target method. unbind clears those listeners and references, and may run only once.
 */
package org.lanvavik.android.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import org.lanvavik.android.R;

// Generated code from Butter Knife. Do not modify!
public class MenuFragment_ViewBinding<T extends MenuFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View view2131493017;

  private View view2131493018;

  public MenuFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if source lacks the id, and the description string names the method
    // in that error.
    view = finder.findRequiredView(source, R.id.rateAppMenuItem, "method 'rateAppMenuItemOnClick'");
    view2131493017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rateAppMenuItemOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.premiumDetailsMenuItem, "method 'premiumDetailsMenuItemOnClick'");
    view2131493018 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumDetailsMenuItemOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131493017.setOnClickListener(null);
    view2131493017 = null;
    view2131493018.setOnClickListener(null);
    view2131493018 = null;

    this.target = null;
  }
}
