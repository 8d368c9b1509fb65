/*
 * Robolectric tests of the map screen's start-up, own-location handling, permission flow, map-type
 * button and state restoration. Each test starts the activity through MapTestSupport.launch with a
 * permission flag and an optional device fix. The assertions read the module's public fields and
 * the map's camera, markers and UI settings directly.
 */
package com.easybike.activity;

import static com.easybike.activity.MapTestSupport.assertAt;
import static com.easybike.activity.MapTestSupport.fix;
import static com.easybike.activity.MapTestSupport.idle;
import static com.easybike.activity.MapTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.cydaria.GoogleMapModule;
import com.cydaria.util.GoogleMapUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.wlcxbj.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    // a WGS-84 fix in Beijing, where GCJ-02 differs from it
    private final Location beijing = fix(LocationManager.FUSED_PROVIDER, 39.908692, 116.397477);

    /**
     * The zoom must match exactly, while the target is compared through assertAt.
     */
    private static void assertCamera(CameraPosition camera, LatLng target, float zoom) {
        assertAt(target, camera.target);
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    public void startConnectsAndSetsUpTheMap() throws Exception {
        GoogleMapModule module = launch(true, null).get().googleMapModule;
        assertTrue(module.googleApiClient.isConnected());
        // Indoor maps and tilt gestures are expected to be off once the module has set up the map.
        assertFalse(module.googleMap.isIndoorEnabled());
        assertFalse(module.googleMap.getUiSettings().isTiltGesturesEnabled());
    }

    @Test
    public void myLocationWithAFixIsShownAtItsGcjPositionAndThePinJumps() throws Exception {
        MapActivity activity = launch(true, beijing).get();
        GoogleMapModule module = activity.googleMapModule;
        // The expected position comes from the same transform, so the test checks that the module
        // converts the WGS-84 fix instead of showing it raw. Beijing is inside the GCJ-02 box, so
        // the two positions differ.
        LatLng gcj = GoogleMapUtil.transformFromWGSToGCJ(new LatLng(beijing.getLatitude(), beijing.getLongitude()));
        assertAt(gcj, module.myLocMarker.getPosition());
        assertCamera(module.googleMap.getCameraPosition(), gcj, GoogleMapModule.DEFAULT_ZOOM);
        // The pin's jump animation is expected after the move to the location.
        assertFalse(shadowOf(activity.<View>findViewById(R.id.iv_center_pin)).getAnimations().isEmpty());
    }

    @Test
    public void myLocationWithoutAFixFallsBackToTheDefaultLocation() throws Exception {
        GoogleMapModule module = launch(true, null).get().googleMapModule;
        // Without a fix no marker is made. The camera goes to the module's default location at the
        // default zoom, and the my-location button is disabled.
        assertNull(module.myLocMarker);
        assertCamera(module.googleMap.getCameraPosition(), module.defualtLocation, GoogleMapModule.DEFAULT_ZOOM);
        assertFalse(module.googleMap.getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void myLocationWithoutPermissionAsksAndAGrantShowsItAndStartsUpdates() throws Exception {
        // Launched without the permission: no marker and no updates, and a request is made with
        // the module's request code.
        MapActivity activity = launch(false, beijing).get();
        GoogleMapModule module = activity.googleMapModule;
        assertNull(module.myLocMarker);
        assertFalse(module.locationUpdate);
        assertEquals(GoogleMapModule.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is also made in the shadow application, so calls that check the system
        // permission pass, not just the flag set from grantResults.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(GoogleMapModule.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Lets pending main-looper work finish before the assertions.
        idle();
        assertTrue(module.locationPermissionGranted);
        assertNotNull(module.myLocMarker);
        // After the grant, the camera sits on the new marker at the default zoom and updates are
        // running.
        assertCamera(module.googleMap.getCameraPosition(), module.myLocMarker.getPosition(), GoogleMapModule.DEFAULT_ZOOM);
        assertTrue(module.locationUpdate);
    }

    @Test
    public void mapTypeButtonSwitchesNormalAndSatelliteWithItsIcon() throws Exception {
        MapActivity activity = launch(true, null).get();
        GoogleMap map = activity.googleMapModule.googleMap;
        ImageView button = activity.switchMapStyle_iv;
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(R.drawable.general, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(R.drawable.ic_map_satellite, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedCameraPositionAndLocationAreRestoredWhenRecreated() throws Exception {
        ActivityController<MapActivity> controller = launch(true, beijing);
        CameraPosition camera = controller.get().googleMapModule.googleMap.getCameraPosition();
        // The device's last fix is cleared, so after recreation the location and marker can only
        // come from the saved bundle.
        shadowOf(MapTestSupport.locationManager()).setLastKnownLocation(LocationManager.FUSED_PROVIDER, null);

        // recreate goes through onSaveInstanceState and then a fresh onCreate that receives the
        // bundle.
        GoogleMapModule module = controller.recreate().get().googleMapModule;
        // The restored camera is expected on module.cameraPosition with the same target and zoom
        // as before.
        assertCamera(module.cameraPosition, camera.target, camera.zoom);
        assertEquals(beijing.getLatitude(), module.lastKnownLocation.getLatitude(), 0);
        assertNotNull(module.myLocMarker);
    }
}
