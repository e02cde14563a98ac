// Stand-in for MaterialDrawer's AccountHeader: the header image on top of the drawer; it keeps no profiles.
package com.mikepenz.materialdrawer.accountswitcher;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class AccountHeader {
    private Activity activity;
    private int headerBackground;

    public AccountHeader withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AccountHeader withHeaderBackground(int headerBackground) {
        this.headerBackground = headerBackground;
        return this;
    }

    public AccountHeader addProfiles(Object... profiles) {
        // Profiles are dropped; the real header shows them and lets the user switch between them.
        return this;
    }

    public Result build() {
        ImageView view = new ImageView(activity);
        view.setImageResource(headerBackground);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setAdjustViewBounds(true);
        return new Result(view);
    }

    public static class Result {
        private final View view;

        Result(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
