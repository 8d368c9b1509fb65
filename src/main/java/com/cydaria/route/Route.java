package com.cydaria.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public LatLng startLocation;
    // Decoded from the route's overview polyline
    public List<LatLng> points;
}
