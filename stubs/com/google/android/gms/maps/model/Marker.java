// Stand-in for Google Play services' Marker: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a GoogleMap stand-in; it lives in its map's marker list until removed. */
public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final String title, snippet;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Ignores the icon, while the real Marker redraws with it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
    }
}
