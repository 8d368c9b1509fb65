// Stand-in for Google Play services' bitmap descriptor: with no renderer, it keeps what the image came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;
    public final String path;

    BitmapDescriptor(int resourceId, String path) {
        this.resourceId = resourceId;
        this.path = path;
    }
}
