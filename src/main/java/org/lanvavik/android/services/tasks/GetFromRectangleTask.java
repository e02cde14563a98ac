/*
 * Runs online or offline according to the mode read at construction. Online, the server's JSON
 * array of venues is parsed with Gson. Offline, the stored VenueMap is filtered to the rectangle.
 * Either way, each venue's distance from the device is filled in before the list reaches the
 * callback on the main thread.
 */
package org.lanvavik.android.services.tasks;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.LatLon;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.services.LocationService;
import org.lanvavik.android.utils.geocoder.util.http.HttpRetriever;

/**
 * Run with (northEast, southWest): fetches the venues inside that rectangle from the venue server,
 * whose base URL is the venue_server_url setting, or offline from what was downloaded; sets each
 * venue's distance from the device and hands the list, or null on failure, to the callback.
 */
public class GetFromRectangleTask extends AsyncTask<LatLon, Void, List<Venue>> {
    /**
     * A single Gson instance is shared by all tasks. Dates in the JSON must be plain
     * year-month-day values.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    private final Callback<List<Venue>> callback;
    /**
     * The mode is fixed when the task is built, so switching modes afterwards does not change a
     * task that already exists.
     */
    private final boolean online = WMApp.isOnlineMode();

    public GetFromRectangleTask(Callback<List<Venue>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<Venue> doInBackground(LatLon... rectangle) {
        // The task must be run with exactly two corners, northEast first; with fewer, this line
        // throws.
        LatLon northEast = rectangle[0];
        LatLon southWest = rectangle[1];
        List<Venue> venues = new ArrayList<Venue>();
        if (online) {
            // The URL is built from the doubles' default text form. For example, northEast (59.92,
            // 10.76) and southWest (59.90, 10.73) give venues?ne=59.92,10.76&sw=59.9,10.73.
            String url = WMApp.getContext().getString(R.string.venue_server_url) + "venues?ne=" + northEast.getLat() + ","
                    + northEast.getLon() + "&sw=" + southWest.getLat() + "," + southWest.getLon();
            try {
                venues.addAll(Arrays.asList(gson.fromJson(new HttpRetriever().retrieve(url), Venue[].class)));
            } catch (IOException e) {
                // Returning null instead of an empty list lets the callback tell a failed request
                // from an area with no venues.
                return null;
            }
        } else {
            // The offline file is read again on every run.
            for (Venue venue : DownloadVenuesTask.loadVenues().values()) {
                double lat = venue.getLocation().getLat();
                double lon = venue.getLocation().getLon();
                // The bounds are inclusive, so a venue lying exactly on an edge is included. For
                // example, (59.91, 10.75) falls inside the rectangle from (59.90, 10.73) to
                // (59.92, 10.76).
                if (lat >= southWest.getLat() && lat <= northEast.getLat() && lon >= southWest.getLon() && lon <= northEast.getLon()) {
                    venues.add(venue);
                }
            }
        }
        LocationManager locationManager = (LocationManager) WMApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (Venue venue : venues) {
            // The distance is in metres, or -1 when the device has no last known location or
            // location access is refused.
            venue.getLocation().setDistance(LocationService.distanceTo(venue.getLocation().getLat(), venue.getLocation().getLon(), locationManager));
        }
        return venues;
    }

    @Override
    protected void onPostExecute(List<Venue> venues) {
        callback.onPostExecute(venues);
    }
}
