// Stand-in for Google Play services' PatternItem (a polyline stroke pattern element): the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

public class PatternItem {
    /** Length in pixels; 0 for a dot. */
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
