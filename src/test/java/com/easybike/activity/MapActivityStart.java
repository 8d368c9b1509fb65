package com.easybike.activity;

import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test: README's start command runs it): Robolectric launches MapActivity as the phone would,
 * with the location permission granted and a device fix near the default location, on the stand-in for Google's
 * web services with the sample data of stubs/data. The app's own log is printed, then what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MapActivity activity = MapTestSupport.launch(true,
                MapTestSupport.fix(LocationManager.FUSED_PROVIDER, 35.7572195, 139.7047106)).get();
        GoogleMap map = activity.googleMapModule.googleMap;
        MapTestSupport.waitFor(() -> !map.circles.isEmpty());
        System.out.println("The map shows " + map.markers.size() + " markers, " + map.circles.size() + " circles and "
                + map.polygons.size() + " polygons, camera at " + map.getCameraPosition().target.latitude + ","
                + map.getCameraPosition().target.longitude + " zoom " + map.getCameraPosition().zoom);
    }
}
