package org.lanvavik.android.utils.geocoder.util.http;

import java.io.IOException;

public class HttpRetriever {
    public String retrieve(String urlToRetrieve) throws IOException {
        return null;
    }
}
