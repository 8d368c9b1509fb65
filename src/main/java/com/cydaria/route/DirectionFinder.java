/*
 * Fetches routes between two places from the Directions web service and hands them to a
 * DirectionFinderListener. The constructor URL-encodes both ends. execute tells the listener it
 * has started, then sends the request asynchronously with OkHttp. The JSON answer is parsed into
 * Route objects on the network thread, and the list is posted to the main thread. parseRoutes
 * keeps each route's first-leg start and its overview polyline, which decodePolyLine turns into
 * LatLng points.
 */
package com.cydaria.route;

import android.os.Handler;
import android.os.Looper;

import com.cydaria.util.GoogleMapUtil;
import com.easybike.util.LogUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Google's Directions service for the routes between two places, given as "lat,lng" or as addresses.
 */
public class DirectionFinder {
    private static final String TAG = "DirectionFinder";
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_MAP_API_KEY";
    private DirectionFinderListener listener;
    private String origin;
    private String destination;

    /**
     * Encoding makes commas and spaces safe in the query: "35.1,139.2" becomes "35.1%2C139.2", and
     * spaces become '+'.
     */
    public DirectionFinder(DirectionFinderListener listener, String origin, String destination) throws UnsupportedEncodingException {
        this.listener = listener;
        this.origin = URLEncoder.encode(origin, "utf-8");
        this.destination = URLEncoder.encode(destination, "utf-8");
    }

    /**
     * Calls onDirectionFinderStart at once, then onDirectionFinderSuccess on the main thread when the routes come.
     */
    public void execute() {
        listener.onDirectionFinderStart();
        String url = GoogleMapUtil.getMapsGoogleApisUrl() + "/maps/api/directions/json?origin=" + origin
                + "&destination=" + destination + "&key=" + GOOGLE_API_KEY;
        // enqueue returns at once and runs the callback on OkHttp's worker thread, not the
        // caller's.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, so after its start call the listener gets no
                // success call.
                LogUtil.e(TAG, "directions request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final List<Route> routes = parseRoutes(response.body().string());
                    // The callback runs off the main thread, so the list is posted to the main
                    // looper before the listener sees it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDirectionFinderSuccess(routes);
                        }
                    });
                } catch (JSONException e) {
                    LogUtil.e(TAG, "directions answer unreadable: " + e);
                }
            }
        });
    }

    private static List<Route> parseRoutes(String json) throws JSONException {
        List<Route> routes = new ArrayList<>();
        // A missing "routes" key throws JSONException, which onResponse catches and logs. An empty
        // array yields an empty list that still reaches onDirectionFinderSuccess.
        JSONArray jsonRoutes = new JSONObject(json).getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
            // Only the first leg's start is read, so a route with several legs reports where its
            // first leg begins.
            JSONObject start = jsonRoute.getJSONArray("legs").getJSONObject(0).getJSONObject("start_location");
            Route route = new Route();
            route.startLocation = new LatLng(start.getDouble("lat"), start.getDouble("lng"));
            route.points = decodePolyLine(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            routes.add(route);
        }
        return routes;
    }

    /**
     * Google's encoded polyline: each point is the change of lat and lng from the one before, in 1e-5 degrees.
     */
    private static List<LatLng> decodePolyLine(String poly) {
        List<LatLng> decoded = new ArrayList<>();
        int index = 0;
        int[] latLng = new int[2];
        while (index < poly.length()) {
            for (int j = 0; j < 2; j++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character carries 5 bits offset by 63; a value of 0x20 or more means
                    // another chunk of the same number follows.
                    b = poly.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // A low bit of 1 marks a negative delta. 'A' gives 2, which is +1 (0.00001
                // degrees), and '@' gives 1, which is ~0 = -1. Deltas add to the running total, so
                // each stored point is absolute.
                latLng[j] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            decoded.add(new LatLng(latLng[0] / 1E5, latLng[1] / 1E5));
        }
        return decoded;
    }
}
