// Stand-in for the venue server and the geocoding web service, which cannot be had here: one small
// HTTP server answering from the data files data/venues.json and data/places.json of stubs/.
//   GET /venues?ne=LAT,LON&sw=LAT,LON  the venues inside that rectangle
//   GET /geocode?address=QUERY         the places whose address holds the query, regardless of case
// Run: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.args=PORT]
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws IOException {
        final JsonArray venues = read("/data/venues.json");
        final JsonArray places = read("/data/places.json");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/venues", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String[] ne = query.get("ne").split(",");
                String[] sw = query.get("sw").split(",");
                JsonArray found = new JsonArray();
                for (JsonElement venue : venues) {
                    JsonObject location = venue.getAsJsonObject().getAsJsonObject("location");
                    double lat = location.get("lat").getAsDouble();
                    double lon = location.get("lon").getAsDouble();
                    if (lat >= Double.parseDouble(sw[0]) && lat <= Double.parseDouble(ne[0])
                            && lon >= Double.parseDouble(sw[1]) && lon <= Double.parseDouble(ne[1])) {
                        found.add(venue);
                    }
                }
                answer(exchange, found);
            }
        });
        server.createContext("/geocode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String address = query(exchange).get("address").toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonElement place : places) {
                    if (place.getAsJsonObject().get("formattedAddress").getAsString().toLowerCase(Locale.ROOT).contains(address)) {
                        found.add(place);
                    }
                }
                answer(exchange, found);
            }
        });
        server.start();
        return server;
    }

    private static JsonArray read(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, JsonArray body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
