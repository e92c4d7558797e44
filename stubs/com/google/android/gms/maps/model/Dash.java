// Stand-in for Google Play services' Dash pattern item: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
