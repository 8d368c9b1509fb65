/*
 * Hosts the map screen and hands the map work to a GoogleMapModule, keeping only the views and
 * window switching. Start-up runs in order: onCreate builds the module and its API client,
 * onConnected asks the MapView for the map, and onMapReady passes it to the module. Until then
 * module.googleMap is null, which resume, pause, state saving and the permission result all check.
 * Location updates start on resume and stop on pause, and the module's location is released on
 * destroy. Each show method hides both windows first, so at most one is visible.
 */
package com.easybike.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.GoogleMapModule;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.wlcxbj.bike.R;

/**
 * The map screen: the map, the pin over its centre, the map-type button and the shop and order windows.
 */
public class MapActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    public GoogleMapModule googleMapModule;
    public View shopWindow;
    public View orderWindow;
    public TextView tvEndPoint2;
    public ImageView switchMapStyle_iv;
    /**
     * The user's state from the bike server: 62 a bike reserved, 55 parked for a while, 63 riding.
     */
    public int currentState;
    public String myAddress;
    private MapView mapView;
    private ImageView centerPin;
    private TextView tvShop;
    private TextView tvDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = findViewById(R.id.map_view);
        centerPin = findViewById(R.id.iv_center_pin);
        shopWindow = findViewById(R.id.shopWindow);
        tvShop = findViewById(R.id.tv_shop);
        orderWindow = findViewById(R.id.orderWindow);
        tvDistance = findViewById(R.id.tv_distance);
        tvEndPoint2 = findViewById(R.id.tvEndPoint2);
        switchMapStyle_iv = findViewById(R.id.switchMapStyle_iv);
        // The listener reads googleMapModule only when clicked, so the module can be assigned
        // after this line.
        switchMapStyle_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleMapModule.switchMapType();
            }
        });
        googleMapModule = new GoogleMapModule(this);
        // The saved bundle is passed on so that a recreated screen can get back the camera and
        // location stored in onSaveInstanceState.
        googleMapModule.initGoogleApiClient(savedInstanceState);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The map is requested only after the API client connects, so onGoogleMapReady runs with a
        // connected client.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMapModule.onGoogleMapReady(map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because onResume can run before onMapReady. onPause has the same guard, so
        // updates are stopped only when they could have been started.
        if (googleMapModule.googleMap != null) {
            googleMapModule.startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleMapModule.googleMap != null) {
            googleMapModule.stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        googleMapModule.releaseLocation();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (googleMapModule.googleMap != null) {
            // Stored under the module's keys for initGoogleApiClient to read back on recreation;
            // nothing is stored before the map exists.
            outState.putParcelable(GoogleMapModule.KEY_CAMERA_POSITION, googleMapModule.googleMap.getCameraPosition());
            outState.putParcelable(GoogleMapModule.KEY_LOCATION, googleMapModule.lastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GoogleMapModule.PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // An empty result, as when the request is cancelled, counts as denied.
            googleMapModule.locationPermissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Without the map, the grant is only recorded in the flag.
            if (googleMapModule.locationPermissionGranted && googleMapModule.googleMap != null) {
                googleMapModule.moveToMyGoogleLoc();
                googleMapModule.startLocationUpdates();
            }
        }
    }

    public void hideAllWindows() {
        shopWindow.setVisibility(View.GONE);
        orderWindow.setVisibility(View.GONE);
    }

    /**
     * type is GoogleMapModule.MARKER_TYPE_STOP for a parking spot or MARKER_TYPE_SHOP for a shop.
     */
    public void showShopWindow(int type, String pointId) {
        hideAllWindows();
        // The chosen string resource takes pointId as its format argument, so tapping "P1" shows
        // the parking-spot text with "P1" in it.
        tvShop.setText(getString(type == GoogleMapModule.MARKER_TYPE_SHOP ? R.string.shop : R.string.parking_spot, pointId));
        shopWindow.setVisibility(View.VISIBLE);
    }

    /**
     * distance in metres
     */
    public void showOrderWindow(int distance) {
        hideAllWindows();
        // The distance is passed as the format argument of the distance string.
        tvDistance.setText(getString(R.string.distance, distance));
        orderWindow.setVisibility(View.VISIBLE);
    }

    public void startJumpAnimation() {
        // Moves the pin 40 pixels up over 300 ms; one reverse repeat brings it back, 600 ms in
        // all.
        Animation jump = new TranslateAnimation(0, 0, 0, -40);
        jump.setDuration(300);
        jump.setRepeatMode(Animation.REVERSE);
        jump.setRepeatCount(1);
        centerPin.startAnimation(jump);
    }
}
