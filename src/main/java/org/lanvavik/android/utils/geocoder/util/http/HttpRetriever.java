/*
 * Performs an HTTP GET of a URL and returns the whole response body decoded as UTF-8, throwing
 * IOException for any status other than 200.
 */
package org.lanvavik.android.utils.geocoder.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRetriever {
    /**
     * The body of a GET of the URL.
     */
    public String retrieve(String urlToRetrieve) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlToRetrieve).openConnection();
        try {
            // Asking for the response code sends the request, so a non-200 answer fails before any
            // body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + urlToRetrieve);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8192-byte chunks until read reports end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on the non-200 throw alike, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
