package org.lanvavik.android.services.tasks;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.lanvavik.android.utils.geocoder.Address;
import org.lanvavik.android.utils.geocoder.Geocoder;

/**
 * Geocodes the query it is run with and hands the addresses, or null on failure, to the callback.
 */
public class GeocodeTask extends AsyncTask<String, Void, List<Address>> {
    private final Callback<List<Address>> callback;

    public GeocodeTask(Callback<List<Address>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<Address> doInBackground(String... queries) {
        try {
            return new Geocoder().getAddresses(queries[0], false, 10);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        callback.onPostExecute(addresses);
    }
}
