// Stand-in for the Maps SDK utility library's GeoJsonLayer (android-maps-utils), which builds on the
// Play services maps classes that this machine lacks. It reads the LineString and Polygon coordinates of a
// Feature or bare geometry, draws them as polylines with the feature's line style, and gives the bounds of all
// their points.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
        this.map = map;
        // Only a Feature or a bare geometry is read; a FeatureCollection, Points or Multi*
        // geometries give no lines here, unlike the real layer.
        JSONObject geometry = geoJson.optString("type").equals("Feature") ? geoJson.optJSONObject("geometry") : geoJson;
        List<List<LatLng>> lines = new ArrayList<>();
        if (geometry != null) {
            JSONArray coordinates = geometry.optJSONArray("coordinates");
            switch (geometry.optString("type")) {
                case "LineString":
                    lines.add(readLine(coordinates));
                    break;
                case "Polygon":
                    for (int i = 0; i < coordinates.length(); i++)
                        lines.add(readLine(coordinates.optJSONArray(i)));
                    break;
            }
        }
        features.add(new GeoJsonFeature(lines));
    }

    /** GeoJSON positions are [longitude, latitude]. */
    private static List<LatLng> readLine(JSONArray positions) {
        List<LatLng> line = new ArrayList<>();
        for (int i = 0; i < positions.length(); i++) {
            JSONArray position = positions.optJSONArray(i);
            line.add(new LatLng(position.optDouble(1), position.optDouble(0)));
        }
        return line;
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        for (GeoJsonFeature feature : features) {
            GeoJsonLineStringStyle style = feature.getLineStringStyle();
            for (List<LatLng> line : feature.getLines())
                map.addPolyline(new PolylineOptions().addAll(line).color(style.getColor()).width(style.getWidth()));
        }
    }

    /** The bounds of every point of the layer, or null when it has none. */
    public LatLngBounds getBoundingBox() {
        // Computed from the points; the real getBoundingBox returns the GeoJSON's own bbox member,
        // or null without one.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean any = false;
        for (GeoJsonFeature feature : features)
            for (List<LatLng> line : feature.getLines())
                for (LatLng point : line) {
                    builder.include(point);
                    any = true;
                }
        return any ? builder.build() : null;
    }
}
