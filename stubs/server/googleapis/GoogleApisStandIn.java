// Stand-in for the Google web services the app calls, which can't be reached here: the Fusion Tables query,
// the Geocoding reverse look-up, Directions and Place details. It does their work on the data files of one
// folder: <table id>.csv is a fusion table (a header row, then a row each), places.csv is the gazetteer
// (id, lat, lng, then a column for each address component type). Directions answers the straight line.
// Unknown tables and places and input it can't read get Google's error answers.
package googleapis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApisStandIn {
    private static final Pattern SELECT_ALL = Pattern.compile("SELECT\\s+\\*\\s+FROM\\s+([\\w-]+)\\s*", Pattern.CASE_INSENSITIVE);
    private final Path data;
    private final List<String[]> places;

    private GoogleApisStandIn(Path data) throws IOException {
        this.data = data;
        places = readCsv(data.resolve("places.csv"));
    }

    /** Serves the files of the data folder on 127.0.0.1 at the port. */
    public static HttpServer start(int port, Path data) throws IOException {
        GoogleApisStandIn standIn = new GoogleApisStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        int code = 200;
        JSONObject body;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/fusiontables/v2/query":
                    // Only a bare SELECT * FROM with a table id is understood; the Fusion Tables
                    // service also took column lists, WHERE, ORDER BY and LIMIT, which this stub
                    // answers with a 400 error.
                    Matcher select = SELECT_ALL.matcher(String.valueOf(query.get("sql")));
                    Path table = select.matches() ? data.resolve(select.group(1) + ".csv") : null;
                    if (table == null || !Files.exists(table)) {
                        code = table == null ? 400 : 404;
                        body = new JSONObject().put("error", new JSONObject().put("code", code)
                                .put("message", table == null ? "Invalid query" : "Table not found"));
                    } else {
                        body = table(readCsv(table));
                    }
                    break;
                case "/maps/api/geocode/json":
                    double[] latLng = latLng(query.get("latlng"));
                    String[] nearest = null;
                    for (int i = 1; latLng != null && i < places.size(); i++) {
                        String[] place = places.get(i);
                        // Keeps just the single nearest row, whereas the Geocoding service can
                        // return several results for one latlng.
                        if (nearest == null || metres(latLng, point(place)) < metres(latLng, point(nearest))) {
                            nearest = place;
                        }
                    }
                    body = status(latLng == null ? "INVALID_REQUEST" : nearest == null ? "ZERO_RESULTS" : "OK")
                            .put("results", nearest == null ? new JSONArray() : new JSONArray().put(place(nearest)));
                    break;
                case "/maps/api/directions/json":
                    body = directions(latLng(query.get("origin")), latLng(query.get("destination")));
                    break;
                case "/maps/api/place/details/json":
                    String placeId = query.get("placeid");
                    body = status(placeId == null || placeId.isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND");
                    for (int i = 1; i < places.size(); i++) {
                        if (places.get(i)[0].equals(placeId)) {
                            body = status("OK").put("result", place(places.get(i)));
                        }
                    }
                    break;
                default:
                    code = 404;
                    body = new JSONObject().put("error", new JSONObject().put("code", code).put("message", "Not Found"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject table(List<String[]> rows) throws JSONException {
        JSONArray jsonRows = new JSONArray();
        for (String[] row : rows.subList(1, rows.size())) {
            jsonRows.put(new JSONArray(List.of(row)));
        }
        return new JSONObject().put("kind", "fusiontables#sqlresponse")
                .put("columns", new JSONArray(List.of(rows.get(0)))).put("rows", jsonRows);
    }

    /**
     * Builds only address_components, each with long_name and one type, plus geometry.location;
     * Geocoding and Place details results also carry short_name, formatted_address, place_id and
     * more.
     */
    private JSONObject place(String[] place) throws JSONException {
        String[] types = places.get(0);
        JSONArray components = new JSONArray();
        for (int i = 3; i < place.length; i++) {
            if (!place[i].isEmpty()) {
                components.put(new JSONObject().put("long_name", place[i]).put("types", new JSONArray().put(types[i])));
            }
        }
        return new JSONObject().put("address_components", components)
                .put("geometry", new JSONObject().put("location", location(point(place))));
    }

    private static JSONObject directions(double[] origin, double[] destination) throws JSONException {
        if (origin == null || destination == null) {
            return status("INVALID_REQUEST").put("routes", new JSONArray());
        }
        // The leg carries only start_location; a Directions leg also has end_location, distance,
        // duration, end_address and steps.
        JSONObject leg = new JSONObject().put("start_location", location(origin));
        return status("OK").put("routes", new JSONArray().put(new JSONObject()
                .put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", encode(origin, destination)))));
    }

    /** Google's encoded polyline: each point as the change from the one before, in 1e-5 degrees. */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int j = 0; j < 2; j++) {
                long value = Math.round(point[j] * 1e5);
                long delta = value - last[j];
                last[j] = value;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; delta >= 0x20; delta >>= 5) {
                    encoded.append((char) ((0x20 | (delta & 0x1f)) + 63));
                }
                encoded.append((char) (delta + 63));
            }
        }
        return encoded.toString();
    }

    /** Great-circle distance between two {lat, lng}. */
    private static double metres(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    /** A gazetteer row's lat and lng. */
    private static double[] point(String[] place) {
        return new double[] {Double.parseDouble(place[1]), Double.parseDouble(place[2])};
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject location(double[] latLng) throws JSONException {
        return new JSONObject().put("lat", latLng[0]).put("lng", latLng[1]);
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /** Comma-separated cells; a cell in double quotes may hold commas. */
    private static List<String[]> readCsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = cells[i].replaceAll("^\"|\"$", "");
                }
                rows.add(cells);
            }
        }
        return rows;
    }
}
