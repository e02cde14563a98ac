/*
 * The venues are copied when the task is built and merged into the stored VenueMap on a background
 * thread. A stored venue with the same id is replaced. The whole map is then written back with
 * Java serialization. Readers and writers share the class lock.
 */
package org.lanvavik.android.services.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.utils.WMUtils;

/**
 * Stores the venues now on the map on the device for offline use, adding to what earlier downloads
 * stored, then calls back.
 */
public class DownloadVenuesTask extends AsyncTask<Void, Void, Void> {
    private final Callback<Void> callback;
    /**
     * The venues are copied out of the shared current map at construction, so changes to the map
     * after that do not reach this run.
     */
    private final List<Venue> venues = WMUtils.newArrayList(WMUtils.getCurrentVenueMap().values());

    public DownloadVenuesTask(Callback<Void> callback) {
        this.callback = callback;
    }

    private static File file() {
        // The file lives in the app's private files folder and holds a single serialized VenueMap.
        return new File(WMApp.getContext().getFilesDir(), "offline_venues");
    }

    /**
     * The venues stored by earlier downloads.
     */
    public static synchronized WMUtils.VenueMap loadVenues() {
        // If reading fails for any reason, including an unknown class, the error is logged and an
        // empty map is returned, so a bad file behaves as if nothing was downloaded.
        if (file().exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                return (WMUtils.VenueMap) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new WMUtils.VenueMap();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The lock is held across load, merge and write, so two downloads cannot each miss the
        // venues the other added.
        synchronized (DownloadVenuesTask.class) {
            WMUtils.VenueMap stored = loadVenues();
            for (Venue venue : venues) {
                stored.put(venue);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
                out.writeObject(stored);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The callback is called with null every time, because write errors are only logged.
        callback.onPostExecute(result);
    }
}
