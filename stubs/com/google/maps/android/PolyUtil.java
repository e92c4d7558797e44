// Stand-in for the Maps SDK utility library's PolyUtil (com.google.maps.android:android-maps-utils), which builds on
// the Play services maps classes that this machine lacks. decode reads Google's encoded polyline format for real.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    /** Each coordinate is a zig-zag signed delta in 1e-5 degrees, written as 5-bit chunks plus 63, low chunk first. */
    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encodedPath.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0, shift = 0, b;
                do {
                    b = encodedPath.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }
}
