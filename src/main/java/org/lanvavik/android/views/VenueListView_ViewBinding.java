/*
 * Finds the four views VenueListView uses in source and assigns them to its fields; all four are
 * required and three are type-checked. unbind sets those fields to null and may run only once.
 */
package org.lanvavik.android.views;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.lanvavik.android.R;

// Generated code from Butter Knife. Do not modify!
public class VenueListView_ViewBinding<T extends VenueListView> implements Unbinder {
  protected T target;

  public VenueListView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here, and the message names the field.
    target.dragView = finder.findRequiredViewAsType(source, R.id.dragView, "field 'dragView'", ViewGroup.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.slideUpPanelView = finder.findRequiredView(source, R.id.slideUpPanel, "field 'slideUpPanelView'");
    target.slideUpPanelTextView = finder.findRequiredViewAsType(source, R.id.slideUpPanelTextView, "field 'slideUpPanelTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dragView = null;
    target.recyclerView = null;
    target.slideUpPanelView = null;
    target.slideUpPanelTextView = null;

    this.target = null;
  }
}
