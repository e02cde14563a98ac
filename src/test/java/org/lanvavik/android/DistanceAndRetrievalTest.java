/*
 * Checks how venue distances become display text, both in the single-venue view and in the list
 * adapter, and that fetching a path the venue server doesn't serve throws. The venue helper builds
 * fixtures through Gson, so they pass through the same JSON mapping as real data, and then
 * overrides the distance. venueViewDistance renders one fixture into a VenueView and reads back
 * the distance label.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.ui.VenueView;
import org.lanvavik.android.ui.adapters.VenueItemViewAdapter;
import org.lanvavik.android.utils.geocoder.util.http.HttpRetriever;
import org.robolectric.RuntimeEnvironment;

public class DistanceAndRetrievalTest extends AppTestBase {

    /**
     * Builds a Venue from JSON with the given id, a name of "V" plus the id, and a fixed location,
     * then sets its distance. For example, id 2 yields the name "V2".
     */
    private static Venue venue(long id, long distance) {
        Venue venue = new Gson().fromJson("{\"id\": " + id + ", \"name\": \"V" + id + "\", \"location\": {\"lat\": 1, \"lon\": 2}}", Venue.class);
        venue.getLocation().setDistance(distance);
        return venue;
    }

    private String venueViewDistance(long distance) {
        VenueView view = new VenueView(activity, false);
        view.setData(venue(1, distance));
        TextView text = view.findViewById(R.id.distanceTextView);
        // Maps a GONE label to null, so a test can tell a hidden distance from an empty one.
        return text.getVisibility() == View.GONE ? null : text.getText().toString();
    }

    @Test
    public void distancesShowInMetresUpToOneKilometreThenInKilometresAndUnknownHides() {
        start(true);
        assertEquals("1000 m", venueViewDistance(1000));
        assertEquals("1.5 km", venueViewDistance(1500));
        // A distance of -1 stands for unknown and hides the label rather than printing a value.
        assertEquals(null, venueViewDistance(-1));

        VenueItemViewAdapter adapter = new VenueItemViewAdapter(new ArrayList<>(Arrays.asList(venue(1, 2500), venue(2, -1), venue(3, 40))));
        // The input order is 2500, -1, 40, yet position 0 holds V2, the unknown one. Together with
        // the checks below, this shows the adapter orders unknown first, then 40 m, then 2.5 km.
        assertEquals("V2", adapter.getItem(0).getName());
        View unknown = adapter.getView(0, null, null);
        assertEquals(View.GONE, unknown.findViewById(R.id.compassIconImageView).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.markDistanceTextView).getVisibility());
        assertEquals("40 m", ((TextView) adapter.getView(1, null, null).findViewById(R.id.markDistanceTextView)).getText().toString());
        assertEquals("2.5 km", ((TextView) adapter.getView(2, null, null).findViewById(R.id.markDistanceTextView)).getText().toString());
    }

    @Test
    public void retrievingAMissingPageFails() {
        try {
            // Appends a path to the configured server URL. The test passes only if retrieve throws
            // IOException; a normal return reaches fail().
            new HttpRetriever().retrieve(RuntimeEnvironment.getApplication().getString(R.string.venue_server_url) + "nothing-here");
            fail();
        } catch (IOException expected) {
        }
    }
}
