// Stand-in for Google Play services' marker, kept in its map's list until removed; no info window is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        title = options.title;
        position = options.position;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Empty here; the real marker closes its info window if one is open.
     */
    public void hideInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }
}
