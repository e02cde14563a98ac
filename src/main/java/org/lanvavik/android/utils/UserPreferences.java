/*
 * Typed reads and writes over the app's private user_preferences SharedPreferences file. Each
 * instance opens the same file, so the new instance that WMUtils returns on every call still sees
 * earlier writes. Setters use apply, which updates memory at once and writes to disk in the
 * background. When a key is missing, the reads fall back to false, 0, no location, and true for
 * the zoom tip.
 */
package org.lanvavik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

public class UserPreferences {
    private static final String TOUR_SHOWN = "tour_shown";
    /**
     * Each SKU gets its own key; for example, the SKU "premium" is stored under
     * "sku_purchased_premium".
     */
    private static final String SKU_PURCHASED = "sku_purchased_";
    private static final String LAST_RATING_APP = "last_rating_app";
    private static final String LOCATION_LAT = "location_lat";
    private static final String LOCATION_LON = "location_lon";
    private static final String SHOW_ZOOM_RESTRICTION_TIP = "show_zoom_restriction_tip";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public boolean isTourShown() {
        return preferences.getBoolean(TOUR_SHOWN, false);
    }

    public void setTourIsShown(boolean shown) {
        preferences.edit().putBoolean(TOUR_SHOWN, shown).apply();
    }

    public boolean isSkuPurchased(String sku) {
        return preferences.getBoolean(SKU_PURCHASED + sku, false);
    }

    public void setIsSkuPurchased(String sku, boolean purchased) {
        preferences.edit().putBoolean(SKU_PURCHASED + sku, purchased).apply();
    }

    public float getLastRatingApp() {
        return preferences.getFloat(LAST_RATING_APP, 0);
    }

    public void setLastRatingApp(float rating) {
        preferences.edit().putFloat(LAST_RATING_APP, rating).apply();
    }

    /**
     * The last saved location, or null when none was saved.
     */
    public LatLng getLocation() {
        // Only the latitude key is checked, because setLocation always writes both keys together.
        if (!preferences.contains(LOCATION_LAT)) {
            return null;
        }
        // The doubles are stored as their long bit patterns, which round-trip exactly, while a
        // float would round them. For example, 59.9125 comes back as 59.9125 and not as 59.912498.
        return new LatLng(Double.longBitsToDouble(preferences.getLong(LOCATION_LAT, 0)),
                Double.longBitsToDouble(preferences.getLong(LOCATION_LON, 0)));
    }

    public void setLocation(LatLng latLng) {
        preferences.edit().putLong(LOCATION_LAT, Double.doubleToLongBits(latLng.latitude))
                .putLong(LOCATION_LON, Double.doubleToLongBits(latLng.longitude)).apply();
    }

    public boolean isShowZoomRestrictionTip() {
        // The default is true, so the tip shows until it is turned off.
        return preferences.getBoolean(SHOW_ZOOM_RESTRICTION_TIP, true);
    }

    public void setShowZoomRestrictionTip(boolean show) {
        preferences.edit().putBoolean(SHOW_ZOOM_RESTRICTION_TIP, show).apply();
    }
}
