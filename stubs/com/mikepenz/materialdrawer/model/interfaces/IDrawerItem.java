// Stand-in for MaterialDrawer's IDrawerItem (the served versions take the old support Toolbar).
package com.mikepenz.materialdrawer.model.interfaces;

public interface IDrawerItem {
    int getIdentifier();
}
