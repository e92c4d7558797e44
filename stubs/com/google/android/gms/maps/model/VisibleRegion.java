// Stand-in for Google Play services' VisibleRegion: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
