// Stand-in for Google Play services' Gap pattern item: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
