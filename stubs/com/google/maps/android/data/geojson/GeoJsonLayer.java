// Stand-in for the Maps SDK utility library's GeoJsonLayer (android-maps-utils), which builds on the
// Play services maps classes that this machine lacks. It reads the LineString, MultiLineString, Polygon and
// MultiPolygon coordinates of a FeatureCollection, Feature or bare geometry, draws them as polylines with each
// feature's line style, and gives the bounds of all their points.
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
        readObject(geoJson);
    }

    private void readObject(JSONObject object) {
        String type = object.optString("type");
        if (type.equals("FeatureCollection")) {
            JSONArray list = object.optJSONArray("features");
            for (int i = 0; list != null && i < list.length(); i++)
                readObject(list.optJSONObject(i));
        } else {
            JSONObject geometry = type.equals("Feature") ? object.optJSONObject("geometry") : object;
            List<List<LatLng>> lines = new ArrayList<>();
            if (geometry != null)
                readGeometry(geometry, lines);
            features.add(new GeoJsonFeature(lines));
        }
    }

    private static void readGeometry(JSONObject geometry, List<List<LatLng>> lines) {
        JSONArray coordinates = geometry.optJSONArray("coordinates");
        switch (geometry.optString("type")) {
            case "LineString":
                lines.add(readLine(coordinates));
                break;
            case "MultiLineString":
            case "Polygon":
                for (int i = 0; i < coordinates.length(); i++)
                    lines.add(readLine(coordinates.optJSONArray(i)));
                break;
            case "MultiPolygon":
                for (int i = 0; i < coordinates.length(); i++)
                    for (int j = 0; j < coordinates.optJSONArray(i).length(); j++)
                        lines.add(readLine(coordinates.optJSONArray(i).optJSONArray(j)));
                break;
            case "GeometryCollection":
                JSONArray geometries = geometry.optJSONArray("geometries");
                for (int i = 0; i < geometries.length(); i++)
                    readGeometry(geometries.optJSONObject(i), lines);
                break;
        }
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
