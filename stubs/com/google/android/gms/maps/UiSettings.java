// Stand-in for Google Play services' UiSettings: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps;

/** Which map controls are on; the stand-in map draws none of them. */
public final class UiSettings {
    private boolean mapToolbarEnabled = true, zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
