// Stand-in for Google Play services' Dot pattern item: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super(0f);
    }
}
