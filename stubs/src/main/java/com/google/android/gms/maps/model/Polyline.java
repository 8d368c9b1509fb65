// Stand-in for Google Play services' polyline, kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    public final List<LatLng> points;
    public final int color;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        points = options.points;
        color = options.color;
    }

    public void remove() {
        map.remove(this);
    }
}
