/*
 * The base for activities whose layout contains a Toolbar with id toolbar. Only the
 * setContentView(int) overload finds that toolbar and installs it as the action bar, so getToolbar
 * and setTitleToolbar work only after that call.
 */
package org.lanvavik.android.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.lanvavik.android.R;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The view holding the toolbar and its shadow.
     */
    public View getToolbarContainer() {
        return findViewById(R.id.toolbar_container);
    }

    public void setTitleToolbar(String title) {
        toolbar.setTitle(title);
    }
}
