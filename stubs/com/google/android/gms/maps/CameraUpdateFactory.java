// Stand-in for Google Play services' CameraUpdateFactory: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works without MapsInitializer, while the real factory's methods throw until the maps library is
 * initialised.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    /** Fits bounds into a width x height pixel area less padding on each side (Web Mercator, 256 dp tiles). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> {
            float density = map.density();
            double w = (width - 2 * padding) / density, h = (height - 2 * padding) / density;
            if (w <= 0 || h <= 0)
                throw new IllegalStateException("View size is too small after padding is applied.");
            double x1 = GoogleMap.mercatorX(bounds.southwest.longitude), x2 = GoogleMap.mercatorX(bounds.northeast.longitude);
            double y1 = GoogleMap.mercatorY(bounds.northeast.latitude), y2 = GoogleMap.mercatorY(bounds.southwest.latitude);
            double zoom = Math.min(log2(w / (256 * (x2 - x1))), log2(h / (256 * (y2 - y1))));
            LatLng center = new LatLng(GoogleMap.latitude((y1 + y2) / 2), GoogleMap.longitude((x1 + x2) / 2));
            return new CameraPosition(center, (float) zoom);
        });
    }

    /** As above, for the map view's own size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> newLatLngBounds(bounds, map.viewWidth(), map.viewHeight(), padding).move.apply(map));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
