/*
 * Robolectric tests of what happens after start-up: tapping markers and the map, following the
 * device as it moves, finding a typed location, keyword lookup and the choice of location
 * provider. The point-loading, login and place-tapping helpers come from PointsAndRouteTest;
 * launching, fixes and waiting come from MapTestSupport. idle or waitFor follows each step whose
 * effect arrives asynchronously.
 */
package com.easybike.activity;

import static com.easybike.activity.MapTestSupport.assertAt;
import static com.easybike.activity.MapTestSupport.fix;
import static com.easybike.activity.MapTestSupport.idle;
import static com.easybike.activity.MapTestSupport.launch;
import static com.easybike.activity.MapTestSupport.locationManager;
import static com.easybike.activity.MapTestSupport.waitFor;
import static com.easybike.activity.PointsAndRouteTest.launchWithPoints;
import static com.easybike.activity.PointsAndRouteTest.logIn;
import static com.easybike.activity.PointsAndRouteTest.marker;
import static com.easybike.activity.PointsAndRouteTest.tapPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cydaria.GoogleMapModule;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wlcxbj.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapInteractionTest {
    @Test
    public void tappedPointIsHighlightedAndOpensItsWindowAndThePreviousOneIsRestored() throws Exception {
        MapActivity activity = launchWithPoints();
        GoogleMap map = activity.googleMapModule.googleMap;
        // Markers are fetched by the point ids of the sample points loaded at launch.
        Marker parking = marker(map, "P1");
        Marker shop = marker(map, "S1");
        TextView shopText = activity.findViewById(R.id.tv_shop);

        // The tapped marker gets the highlight icon and z-index 100, and the shop window names it
        // as a parking spot.
        map.clickMarker(parking);
        assertEquals(R.drawable.highlight, parking.getIcon().resourceId);
        assertEquals(100f, parking.getZIndex(), 0);
        assertEquals(View.VISIBLE, activity.shopWindow.getVisibility());
        assertEquals(activity.getString(R.string.parking_spot, "P1"), shopText.getText().toString());

        map.clickMarker(shop);
        // Tapping another marker puts the first back to its own icon and z-index 99 before
        // highlighting the new one, so only one marker is highlighted at a time.
        assertEquals(R.drawable.home_btn_parking_spot_copy, parking.getIcon().resourceId);
        assertEquals(99f, parking.getZIndex(), 0);
        assertEquals(R.drawable.highlight, shop.getIcon().resourceId);
        assertEquals(activity.getString(R.string.shop, "S1"), shopText.getText().toString());
    }

    @Test
    public void tapOnTheMapHidesTheWindowsClearsTheRouteAndRestoresTheHighlight() throws Exception {
        MapActivity activity = launchWithPoints();
        GoogleMap map = activity.googleMapModule.googleMap;
        Marker shop = marker(map, "S1");
        // The icon path before the tap, kept for comparison once the highlight is undone.
        String shopIcon = shop.getIcon().path;
        map.clickMarker(shop);
        logIn(activity);
        // With a marker chosen and the user logged in, tapping a place draws one route polyline
        // and opens the order window. waitFor is needed because the route arrives from the web
        // service.
        tapPlace(activity, "35.7575,139.7060");
        waitFor(() -> map.polylines.size() == 1);
        assertEquals(View.VISIBLE, activity.orderWindow.getVisibility());

        // A tap on the bare map closes both windows, removes the route, and restores the marker's
        // original icon and z-index 99.
        map.clickMap(new LatLng(35.75, 139.70));
        assertEquals(View.GONE, activity.shopWindow.getVisibility());
        assertEquals(View.GONE, activity.orderWindow.getVisibility());
        assertTrue(map.polylines.isEmpty());
        assertEquals(shopIcon, shop.getIcon().path);
        assertEquals(99f, shop.getZIndex(), 0);
    }

    @Test
    public void locationUpdatesMoveMyMarkerAndTheCameraFollowsFrom100UpTo150Metres() throws Exception {
        LatLng home = new LatLng(35.7572195, 139.7047106);
        ActivityController<MapActivity> controller = launch(true, fix(LocationManager.FUSED_PROVIDER, home.latitude, home.longitude));
        GoogleMapModule module = controller.get().googleMapModule;
        ShadowLocationManager device = shadowOf(locationManager());
        // 0.0011 degrees of latitude is about 122 m from the camera, then 0.0008 (89 m) and 0.0018 (200 m) from there
        LatLng followed = new LatLng(home.latitude + 0.0011, home.longitude);
        // The camera follows only between 100 and 150 m. At 0.0011 the marker is 122 m from the
        // camera at home, so the camera moves to followed. At 0.0019 it is 89 m from followed,
        // under 100 m, so the camera stays. At 0.0029 it is 200 m away, over 150 m, so the camera
        // stays again.
        for (double step : new double[] {0.0011, 0.0019, 0.0029}) {
            device.simulateLocation(fix(LocationManager.FUSED_PROVIDER, home.latitude + step, home.longitude));
            idle();
            assertAt(new LatLng(home.latitude + step, home.longitude), module.myLocMarker.getPosition());
            assertAt(followed, module.googleMap.getCameraPosition().target);
        }

        // Pausing stops the updates, so the fix at 0.0022 leaves the marker at 0.0029.
        controller.pause();
        Location back = fix(LocationManager.FUSED_PROVIDER, home.latitude + 0.0022, home.longitude);
        device.simulateLocation(back);
        idle();
        assertAt(new LatLng(home.latitude + 0.0029, home.longitude), module.myLocMarker.getPosition());
        controller.resume();
        // After resume the same fix arrives again. It is 0.0011 degrees (122 m) from the camera at
        // followed, so both the marker and the camera move to it.
        device.simulateLocation(back);
        idle();
        assertAt(new LatLng(back.getLatitude(), back.getLongitude()), module.myLocMarker.getPosition());
        assertAt(new LatLng(back.getLatitude(), back.getLongitude()), module.googleMap.getCameraPosition().target);
    }

    @Test
    public void findLocationMarksItAndZoomInSetsZoom15() throws Exception {
        GoogleMapModule module = launch(true, null).get().googleMapModule;
        GoogleMap map = module.googleMap;
        // A "lat,lng" string is shown as a toast, marked with a new last marker and centred at
        // zoom 17.
        module.findLocation("35.1,139.2");
        idle();
        assertEquals("35.1,139.2", ShadowToast.getTextOfLatestToast());
        assertAt(new LatLng(35.1, 139.2), map.markers.get(map.markers.size() - 1).getPosition());
        assertAt(new LatLng(35.1, 139.2), map.getCameraPosition().target);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        // zoomIn keeps the target and sets the zoom to exactly 15.
        module.zoomIn();
        assertAt(new LatLng(35.1, 139.2), map.getCameraPosition().target);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void latLngByKeywordFallsBackToALocationNamedByTheAddress() throws Exception {
        MapActivity activity = launch(true, null).get();
        // When the lookup finds nothing, the keyword still yields a Location whose provider is the
        // keyword and whose coordinates are 0,0.
        Location location = activity.googleMapModule.getLatLngByKeyword(activity, "Ikebukuro Station");
        assertEquals("Ikebukuro Station", location.getProvider());
        assertEquals(0, location.getLatitude(), 0);
        assertEquals(0, location.getLongitude(), 0);
    }

    @Test
    public void initLocationTakesGpsElseNetworkElseNothing() throws Exception {
        ActivityController<MapActivity> controller = launch(true, null);
        GoogleMapModule module = controller.get().googleMapModule;
        ShadowLocationManager device = shadowOf(locationManager());
        // With GPS enabled, initLocation listens on GPS, so a GPS fix becomes lastKnownLocation.
        module.initLocation();
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.3, 139.3));
        idle();
        assertEquals(35.3, module.lastKnownLocation.getLatitude(), 0);

        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With GPS off and the network on, there is exactly one network listener and none on GPS.
        module.initLocation();
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        int registered = device.getLocationUpdateListeners().size();
        // With both providers off, the listener count does not change.
        module.initLocation();
        assertEquals(registered, device.getLocationUpdateListeners().size());

        // Destroying the activity calls releaseLocation, which leaves no network listener.
        controller.pause().stop().destroy();
        assertTrue(device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
