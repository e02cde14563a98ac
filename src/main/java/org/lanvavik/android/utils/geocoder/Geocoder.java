package org.lanvavik.android.utils.geocoder;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvavik.android.R;
import org.lanvavik.android.WMApp;
import org.lanvavik.android.utils.geocoder.util.http.HttpRetriever;

/**
 * Asks the geocoding web service, whose base URL is the geocoder_url setting, for the addresses
 * matching a query.
 */
public class Geocoder {
    public List<Address> getAddresses(String query, boolean sensor, int max) throws IOException {
        String url = WMApp.getContext().getString(R.string.geocoder_url) + "geocode?address="
                + URLEncoder.encode(query, "UTF-8") + "&sensor=" + sensor;
        List<Address> addresses = Arrays.asList(new Gson().fromJson(new HttpRetriever().retrieve(url), Address[].class));
        return new ArrayList<Address>(addresses.subList(0, Math.min(max, addresses.size())));
    }
}
