/*
 * Holds static helpers for lists, empty checks and joining. It also holds the single VenueMap of
 * venues on the map, which tasks copy and tests clear. That map is a plain LinkedHashMap, so it
 * has no locking of its own.
 */
package org.lanvavik.android.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.lanvavik.android.WMApp;
import org.lanvavik.android.objects.Venue;
import org.lanvavik.android.services.strategies.VenueKeySnippetStrategy;

public class WMUtils {

    /**
     * The venues now on the map, keyed by the snippet their markers carry.
     */
    public static class VenueMap extends LinkedHashMap<String, Venue> {
        private static final VenueKeySnippetStrategy strategy = new VenueKeySnippetStrategy();

        public void put(Venue venue) {
            // The key is the venue id as text; for example, id 42 becomes "42". A later venue with
            // the same id replaces the earlier one but keeps that key's original insertion
            // position.
            put(strategy.getSnippet(venue), venue);
        }
    }

    /**
     * A single instance for the whole process; the reference never changes, only its contents do.
     */
    private static final VenueMap currentVenueMap = new VenueMap();

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        // Unlike Arrays.asList, this returns a new, resizable list.
        return new ArrayList<T>(Arrays.asList(items));
    }

    public static <T> ArrayList<T> newArrayList(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    public static boolean empty(String s) {
        // A string holding only spaces is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean empty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Joins the parts with the separator; a null part counts as empty.
     */
    public static String join(String separator, Object... parts) {
        return join(separator, Arrays.asList(parts).iterator());
    }

    /**
     * The separator goes only between parts. For example, join(", ", "a", null, "c") gives "a, ,
     * c", and no parts give "".
     */
    public static String join(String separator, Iterator<?> parts) {
        StringBuilder sb = new StringBuilder();
        while (parts.hasNext()) {
            Object part = parts.next();
            sb.append(part == null ? "" : part);
            if (parts.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static VenueMap getCurrentVenueMap() {
        return currentVenueMap;
    }

    /**
     * A new instance is made on each call; all of them read the same preferences file.
     */
    public static UserPreferences getUserPreferences() {
        return new UserPreferences(WMApp.getContext());
    }
}
