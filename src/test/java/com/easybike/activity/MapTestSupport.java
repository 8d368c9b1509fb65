/*
 * Helpers for the MapActivity tests. launch starts the local HTTP server for the web-service data,
 * sets the permission and the fused provider's last fix on Robolectric's shadows, then builds the
 * activity through setup(). idle drains the main looper once, waitFor repeats that while polling a
 * condition, and fix and assertAt build and compare the positions the tests use.
 */
package com.easybike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import googleapis.GoogleApisStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches MapActivity as Robolectric does, with the stand-in for Google's web services serving stubs/data. */
final class MapTestSupport {
    static ActivityController<MapActivity> launch(boolean permission, Location fusedFix) throws IOException {
        try {
            GoogleApisStandIn.start(URI.create(System.getProperty("googleapis.url")).getPort(),
                    Path.of(System.getProperty("googleapis.data")));
        } catch (BindException alreadyServing) {
            // started for an earlier test of this run
        }
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Set before the activity is built, so the fix is already in place during the lifecycle
        // calls setup() makes.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fusedFix);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        // Runs tasks posted to the main looper during setup, for example connection callbacks
        // posted by GoogleApiClient.connect().
        idle();
        return controller;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what background threads post to the main thread until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // A condition already met by posted work passes without any sleep; each failed check first
        // asserts the deadline, then sleeps 10 ms so background threads can post more.
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
