/*
 * Gives Butter Knife a factory for MenuFragment: bind builds a MenuFragment_ViewBinding that wires
 * the fragment's menu clicks and returns it as the Unbinder.
 */
package org.lanvavik.android.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings({"unchecked", "UnusedParameters"})
public final class MenuFragment_ViewBinder implements ViewBinder<MenuFragment> {
  @Override public Unbinder bind(Finder finder, MenuFragment target, Object source) {
    return new MenuFragment_ViewBinding<>(target, finder, source);
  }
}
