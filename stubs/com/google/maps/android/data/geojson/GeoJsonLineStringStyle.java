// Stand-in for the Maps SDK utility library's GeoJsonLineStringStyle (android-maps-utils), which builds on the
// Play services maps classes that this machine lacks.
package com.google.maps.android.data.geojson;

public class GeoJsonLineStringStyle {
    private int color = 0xff000000;
    private float width = 10f;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
