// Stand-in for Google Play services' BitmapDescriptor: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

/** A marker image; the stand-in map draws none. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
