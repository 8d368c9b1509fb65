// Stand-in for Google Play services' polygon, kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    /**
     * Public fields take the place of Play services' getters, such as getPoints.
     */
    public final List<LatLng> points;
    public int fillColor;
    public int strokeColor;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        points = options.points;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void remove() {
        map.remove(this);
    }
}
