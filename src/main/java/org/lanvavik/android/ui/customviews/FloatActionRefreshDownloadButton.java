/*
 * Wraps a container view that holds the button and its progress bar. Two flags are kept: starting
 * means loading, and download records which icon is shown. Every state change also makes the
 * container visible, except stop and hide.
 */
package org.lanvavik.android.ui.customviews;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.lanvavik.android.R;

/**
 * The map's refresh/download button: a floating action button in refresh or download state, with a
 * progress bar shown while loading.
 */
public class FloatActionRefreshDownloadButton {
    private final View view;
    private final FloatingActionButton floatingActionButton;
    private final View progressBar;
    private boolean starting;
    private boolean download;

    /**
     * The container must contain both refreshDownloadFab and refreshDownloadProgressBar; otherwise
     * the later calls on them fail.
     */
    public FloatActionRefreshDownloadButton(View view) {
        this.view = view;
        floatingActionButton = view.findViewById(R.id.refreshDownloadFab);
        progressBar = view.findViewById(R.id.refreshDownloadProgressBar);
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    /**
     * Starting also shows the container, so a hidden button reappears while it loads.
     */
    public void start() {
        starting = true;
        progressBar.setVisibility(View.VISIBLE);
        show();
    }

    public void stop() {
        starting = false;
        progressBar.setVisibility(View.GONE);
    }

    public boolean isStarting() {
        return starting;
    }

    /**
     * Unlike switchToDownload, this does not stop loading, so the progress bar stays as it is.
     */
    public void switchToRefresh() {
        download = false;
        floatingActionButton.setImageResource(R.drawable.ic_refresh);
        show();
    }

    public void switchToDownload() {
        stop();
        download = true;
        floatingActionButton.setImageResource(R.drawable.ic_cloud_download);
        show();
    }

    public boolean isDownload() {
        return download;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding also stops loading, so isStarting is false after hide.
     */
    public void hide() {
        stop();
        view.setVisibility(View.GONE);
    }

    /**
     * This reports the container's visibility, not the button's own.
     */
    public int getVisibility() {
        return view.getVisibility();
    }
}
