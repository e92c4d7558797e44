// Stand-in for Google Play services' UiSettings: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps;

/** Which map controls are on; the stand-in map draws none of them. */
public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
