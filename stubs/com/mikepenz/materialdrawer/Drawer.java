// Stand-in for MaterialDrawer's Drawer (the served versions take the old support Toolbar, not the
// androidx one): build() puts the activity's content into an androidx DrawerLayout whose side shows
// the header and the items; a tap on an item calls the listener with that item and closes the drawer.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Drawer {
    public interface OnDrawerItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem);
    }

    private Activity activity;
    private AccountHeader.Result accountHeader;
    private final List<IDrawerItem> items = new ArrayList<>();
    private OnDrawerItemClickListener listener;

    public Drawer withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Drawer withToolbar(Toolbar toolbar) {
        // The toolbar is ignored; the real builder hooks a drawer toggle onto it.
        return this;
    }

    public Drawer withAccountHeader(AccountHeader.Result accountHeader) {
        this.accountHeader = accountHeader;
        return this;
    }

    public Drawer withSelectedItem(int position) {
        // Ignored, so no item shows as selected, while the real builder marks the item at this
        // position.
        return this;
    }

    public Drawer withTranslucentStatusBar(boolean translucent) {
        return this;
    }

    public Drawer addDrawerItems(IDrawerItem... drawerItems) {
        items.addAll(Arrays.asList(drawerItems));
        return this;
    }

    public Drawer withOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Result build() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            drawerLayout.addView(child, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout side = new LinearLayout(activity);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setBackgroundColor(Color.WHITE);
        if (accountHeader != null) {
            side.addView(accountHeader.getView());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<IDrawerItem>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PrimaryDrawerItem item = (PrimaryDrawerItem) getItem(position);
                TextView textView = new TextView(getContext());
                textView.setText(item.getName());
                textView.setTextColor(Color.DKGRAY);
                textView.setTextSize(16);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(32, 32, 32, 32);
                textView.setCompoundDrawablePadding(32);
                textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return textView;
            }
        });
        side.addView(listView);
        float density = activity.getResources().getDisplayMetrics().density;
        drawerLayout.addView(side, new DrawerLayout.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        content.addView(drawerLayout);

        final Result result = new Result(drawerLayout, side);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id, items.get(position));
                }
                result.closeDrawer();
            }
        });
        return result;
    }

    public static class Result {
        private final DrawerLayout drawerLayout;
        private final View drawerView;

        Result(DrawerLayout drawerLayout, View drawerView) {
            this.drawerLayout = drawerLayout;
            this.drawerView = drawerView;
        }

        public boolean isDrawerOpen() {
            return drawerLayout.isDrawerOpen(drawerView);
        }

        public void openDrawer() {
            // Opens here, and closes below, without animation; the real drawer animates both.
            drawerLayout.openDrawer(drawerView, false);
        }

        public void closeDrawer() {
            drawerLayout.closeDrawer(drawerView, false);
        }
    }
}
