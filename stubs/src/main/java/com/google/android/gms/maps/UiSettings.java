// Stand-in for Google Play services' map UI settings.
package com.google.android.gms.maps;

/**
 * Keeps only two of Play services' many settings.
 */
public final class UiSettings {
    private boolean tiltGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
