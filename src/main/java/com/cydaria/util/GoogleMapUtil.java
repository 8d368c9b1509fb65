package com.cydaria.util;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.cydaria.bean.SearchResultBean;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapUtil {
    // Krasovsky 1940 ellipsoid, which GCJ-02 is defined on
    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    /**
     * Base address of Google's APIs (fusion tables). The system property googleapis.url points it elsewhere.
     */
    public static String getGoogleApisUrl() {
        return System.getProperty("googleapis.url", "https://www.googleapis.com");
    }

    /**
     * Base address of Google's map services (geocoding, directions, places). The system property
     * maps.googleapis.url points it elsewhere.
     */
    public static String getMapsGoogleApisUrl() {
        return System.getProperty("maps.googleapis.url", "https://maps.googleapis.com");
    }

    /**
     * Distance in metres.
     */
    public static double getDistanceBetween(LatLng start, LatLng end) {
        float[] results = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        return results[0];
    }

    /**
     * WGS-84 to the GCJ-02 coordinates that maps in China use. Positions outside China are returned unchanged.
     */
    public static LatLng transformFromWGSToGCJ(LatLng wgs) {
        double lat = wgs.latitude;
        double lng = wgs.longitude;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return wgs;
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double waves = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + waves
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lng + dLng);
    }

    /**
     * Stroke colour of a fence by its fill ratio (parked over parking): green under a half, yellow under
     * four fifths, red when fuller. Infinity (no spaces, some parked) and NaN (no spaces at all) are red too.
     */
    public static int getFenceStrokeColor(double rato) {
        return rato < 0.5 ? Color.GREEN : rato < 0.8 ? Color.YELLOW : Color.RED;
    }

    /**
     * The stroke colour, translucent.
     */
    public static int getFenceFillColor(double rato) {
        return getFenceStrokeColor(rato) & 0x40FFFFFF;
    }

    /**
     * Parses "lat,lng;lat,lng;...". Returns null when the text can't be parsed.
     */
    public static List<LatLng> parsePointStr(String points) {
        try {
            List<LatLng> pointList = new ArrayList<>();
            for (String point : points.split(";")) {
                String[] latLng = point.split(",");
                pointList.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
            }
            return pointList;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * One fusion table row, a JSON array in the table's column order:
     * pointId, type, pointType, lat, lng, radius, pointLocations, parking, parked, bizStatus.
     */
    public static SearchResultBean parseJson(Context context, String row) throws JSONException {
        JSONArray columns = new JSONArray(row);
        return new SearchResultBean(columns.optString(0), columns.optString(1), columns.optString(2),
                columns.optString(3), columns.optString(4), columns.optString(5), columns.optString(6),
                columns.optString(7), columns.optString(8), columns.optString(9));
    }
}
