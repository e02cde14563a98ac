// Stand-in for MaterialDrawer's PrimaryDrawerItem: a name and an icon in the drawer's list.
package com.mikepenz.materialdrawer.model;

import android.graphics.drawable.Drawable;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {
    private String name;
    private Drawable icon;
    /**
     * Defaults to 0 here, while MaterialDrawer items start at -1 until given one.
     */
    private int identifier;

    public PrimaryDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public PrimaryDrawerItem withIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(int identifier) {
        this.identifier = identifier;
        return this;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }
}
