/*
 * Robolectric tests of MapActivity against the local web-service data. Table rows become markers,
 * circles and polygons, and fences go at zoom 14.5 or below. A tapped place is refused without
 * login or in blocking states; otherwise it is routed, with its distance and reverse-geocoded end
 * address. The current fix is taken from fused, then GPS, then network, and a place id moves the
 * camera. Each test launches its own activity and awaits HTTP answers with waitFor.
 */
package com.easybike.activity;

import static com.easybike.activity.MapTestSupport.fix;
import static com.easybike.activity.MapTestSupport.launch;
import static com.easybike.activity.MapTestSupport.locationManager;
import static com.easybike.activity.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cydaria.GoogleMapModule;
import com.cydaria.util.GoogleMapUtil;
import com.easybike.amazon.BitmapUtil;
import com.easybike.util.account.AccountUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wlcxbj.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsAndRouteTest {
    /** MapActivity at the default location, once the sample table's points are on the map. */
    static MapActivity launchWithPoints() throws Exception {
        MapActivity activity = launch(true, fix(LocationManager.FUSED_PROVIDER, 35.7572195, 139.7047106)).get();
        GoogleMap map = activity.googleMapModule.googleMap;
        // The points come from the table query's HTTP answer, so the marker count is awaited; four
        // is the count this sample data gives.
        waitFor(() -> map.markers.size() == 4);
        return activity;
    }

    /**
     * Returns the first marker with that title and fails the test with an AssertionError when none
     * has it.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    static void logIn(Context context) {
        // commit() writes the token synchronously, so the next call into the activity already sees
        // it.
        context.getSharedPreferences(AccountUtil.PREFS_ACCOUNT, Context.MODE_PRIVATE).edit()
                .putString(AccountUtil.KEY_TOKEN, "token").commit();
    }

    /** Adds a titled marker that is not a point there, as findLocation does, and taps it. */
    static void tapPlace(MapActivity activity, String latLng) {
        GoogleMap map = activity.googleMapModule.googleMap;
        activity.googleMapModule.findLocation(latLng);
        // findLocation is expected to append its marker, so the last one in the list is the one
        // tapped.
        map.clickMarker(map.markers.get(map.markers.size() - 1));
    }

    @Test
    public void tablePointsBecomeMarkersWithFencesRemovedAtOrBelowZoom14_5() throws Exception {
        MapActivity activity = launchWithPoints();
        GoogleMap map = activity.googleMapModule.googleMap;
        assertEquals(R.drawable.home_btn_parking_spot_copy, marker(map, "P1").getIcon().resourceId);
        assertEquals(99f, marker(map, "P2").getZIndex(), 0);
        assertEquals(BitmapUtil.getCacheDir(activity) + "5.png", marker(map, "S1").getIcon().path);
        Circle circle = map.circles.get(0);
        assertEquals(30, circle.radius, 0);
        assertEquals(GoogleMapUtil.getFenceFillColor(0.3), circle.fillColor);
        assertEquals(4, map.polygons.get(0).points.size());
        assertEquals(Color.RED, map.polygons.get(0).strokeColor);

        // Zoom 14.5 is the boundary itself and must count as low enough: after searchBike's answer
        // every circle and polygon is gone, while the four markers stay.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 14.5f));
        activity.googleMapModule.searchBike("0", "0");
        waitFor(() -> map.circles.isEmpty() && map.polygons.isEmpty());
        assertEquals(4, map.markers.size());
    }

    @Test
    public void routeIsRefusedWhenNotLoggedInOrInABlockingState() throws Exception {
        MapActivity activity = launchWithPoints();
        tapPlace(activity, "35.7575,139.7060");
        // Not logged in yet, so the tap gives the tip_137 toast.
        assertEquals(activity.getString(R.string.tip_137), ShadowToast.getTextOfLatestToast());

        logIn(activity);
        // Each blocking state is paired by index with the message its refusal toast must show.
        int[] states = {62, 55, 63};
        int[] messages = {R.string.state_reserve, R.string.txt_temp_parking, R.string.state_bicycling};
        for (int i = 0; i < states.length; i++) {
            activity.currentState = states[i];
            tapPlace(activity, "35.7575,139.7060");
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // before any fix there is no marker of mine to route from
        activity.currentState = 0;
        activity.googleMapModule.myLocMarker = null;
        tapPlace(activity, "35.7575,139.7060");
        assertEquals(View.GONE, activity.orderWindow.getVisibility());
        assertTrue(activity.googleMapModule.polylinePaths.isEmpty());
    }

    @Test
    public void routeToATappedMarkerShowsItsDistanceAndEndAddress() throws Exception {
        MapActivity activity = launchWithPoints();
        GoogleMapModule module = activity.googleMapModule;
        logIn(activity);
        tapPlace(activity, "35.7575,139.7060");
        // Waits on both the route line and the end address, since they come from different answers
        // and the test must not depend on which lands first.
        waitFor(() -> module.googleMap.polylines.size() == 1 && activity.tvEndPoint2.length() > 0);

        assertEquals(Color.BLUE, module.googleMap.polylines.get(0).color);
        LatLng start = module.googleMap.polylines.get(0).points.get(0);
        // The server's Directions answer is a straight line encoded at 1e-5 degrees, so its first
        // point is my location marker's position within that rounding.
        assertEquals(module.myLocMarker.getPosition().latitude, start.latitude, 1e-5);
        assertEquals(View.VISIBLE, activity.orderWindow.getVisibility());
        // Expected value: GoogleMapUtil.getDistanceBetween truncated to whole metres, then
        // formatted with R.string.distance.
        int metres = (int) GoogleMapUtil.getDistanceBetween(module.myLocMarker.getPosition(), new LatLng(35.7575, 139.7060));
        assertEquals(activity.getString(R.string.distance, metres),
                activity.<TextView>findViewById(R.id.tv_distance).getText().toString());
        assertEquals("1-chome-21-1", activity.tvEndPoint2.getText().toString());
        // The end address is also kept in myAddress.
        assertEquals("1-chome-21-1", activity.myAddress);

        // the nearest place has no sublocality levels
        tapPlace(activity, "35.7572,139.7047");
        waitFor(() -> activity.tvEndPoint2.length() > 0);
        assertEquals(activity.getString(R.string.tip_108), activity.tvEndPoint2.getText().toString());
    }

    @Test
    public void currentLocationTakesFusedThenGpsThenNetworkAndLooksUpItsAddress() throws Exception {
        // No fused fix at launch, and GPS has none yet, so the network fix set below is the only
        // one available.
        MapActivity activity = launch(true, null).get();
        GoogleMapModule module = activity.googleMapModule;
        LocationManager locationManager = locationManager();
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35.1, 139.1));
        module.getCurrentLocation();
        assertEquals(LocationManager.NETWORK_PROVIDER, module.lastKnownLocation.getProvider());
        // Once GPS also has a fix, GPS is chosen over network.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.2, 139.2));
        module.getCurrentLocation();
        assertEquals(LocationManager.GPS_PROVIDER, module.lastKnownLocation.getProvider());

        // in Tokyo Bay: the address has no components, so myAddress gets the fallback text
        shadowOf(locationManager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix(LocationManager.FUSED_PROVIDER, 35.55, 139.85));
        module.getCurrentLocation();
        assertEquals(LocationManager.FUSED_PROVIDER, module.lastKnownLocation.getProvider());
        // The address look-up is answered over HTTP, so myAddress is awaited.
        waitFor(() -> activity.myAddress != null);
        assertEquals(activity.getString(R.string.tip_108), activity.myAddress);
    }

    @Test
    public void placeByIdMovesTheCameraThereAndAnEmptyOrUnknownIdDoesNot() throws Exception {
        GoogleMapModule module = launch(true, null).get().googleMapModule;
        GoogleMap map = module.googleMap;
        LatLng before = map.getCameraPosition().target;
        // The server answers an empty id with INVALID_REQUEST and an unknown one with NOT_FOUND;
        // neither may move the camera.
        module.getPlaceById("");
        module.getPlaceById("ChIJ_nowhere");
        // Nothing signals a failed look-up, so the main looper is kept running for half a second
        // to give both answers time to arrive.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        // assertSame checks identity, so any replacement of the target object fails the test, even
        // one to the same coordinates.
        assertSame(before, map.getCameraPosition().target);

        module.getPlaceById("ChIJ_shinjuku");
        // Waits for the target object to change, then checks that id's gazetteer coordinates and
        // zoom 17.
        waitFor(() -> map.getCameraPosition().target != before);
        assertEquals(35.69, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.70, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }
}
