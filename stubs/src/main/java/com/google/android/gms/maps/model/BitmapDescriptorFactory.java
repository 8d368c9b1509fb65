// Stand-in for Google Play services' bitmap descriptor factory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(0, absolutePath);
    }
}
