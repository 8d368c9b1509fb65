// Stand-in for Google Play services' fused location provider: there is no Play services host here, so it
// hands on the device's own fixes, those of LocationManager's fused provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.FUSED_PROVIDER);
    }

    /**
     * Play services returns a PendingResult of Status here and requires a connected client; this
     * stub returns nothing and never checks the connection.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forwarder = listener::onLocationChanged;
        removeLocationUpdates(client, listener);
        forwarders.put(listener, forwarder);
        locationManager(client).requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }
}
