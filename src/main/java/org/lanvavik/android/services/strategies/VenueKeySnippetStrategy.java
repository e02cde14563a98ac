package org.lanvavik.android.services.strategies;

import org.lanvavik.android.objects.Venue;

/**
 * The key that a venue's marker carries as its snippet, and that the current venue map uses.
 */
public class VenueKeySnippetStrategy {
    public String getSnippet(Venue venue) {
        return String.valueOf(venue.getId());
    }
}
