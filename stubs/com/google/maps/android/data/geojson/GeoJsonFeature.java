// Stand-in for the Maps SDK utility library's GeoJsonFeature (android-maps-utils), which builds on the
// Play services maps classes that this machine lacks.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** One GeoJSON feature: the lines of its geometry (line strings, and polygon rings) and their style. */
public class GeoJsonFeature {
    private final List<List<LatLng>> lines;
    private GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();

    GeoJsonFeature(List<List<LatLng>> lines) {
        this.lines = lines;
    }

    List<List<LatLng>> getLines() {
        return lines;
    }

    public GeoJsonLineStringStyle getLineStringStyle() {
        return lineStringStyle;
    }

    public void setLineStringStyle(GeoJsonLineStringStyle lineStringStyle) {
        this.lineStringStyle = lineStringStyle;
    }
}
