// Stand-in for Google Play services' Polyline: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on a GoogleMap stand-in; it lives in its map's polyline list until removed. */
public final class Polyline {
    private final Collection<Polyline> owner;
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
