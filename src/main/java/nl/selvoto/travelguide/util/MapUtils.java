/*
 * Holds helpers for drawing on a map. drawPolyline puts a coloured route line straight onto a
 * GoogleMap. drawStops adds stop markers through MapImplementation, with an icon that
 * drawableToBitmap turns into a bitmap. drawStops keeps no state itself: the caller holds the
 * returned markers and passes them back on the next call, which removes them before drawing again.
 */
package nl.selvoto.travelguide.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.model.Stop;
import nl.selvoto.travelguide.model.newapi.Location;
import nl.selvoto.travelguide.ui.fragment.MapImplementation;

public class MapUtils {
    /**
     * Below this zoom level the stops of a line are too close together to show.
     */
    public static final float STOPS_MIN_ZOOM = 13f;

    /**
     * Draws one line through the positions, 4 dip wide (2 dip and thinner when thin is set).
     * The colour is made opaque, so an RGB value such as 0x3366CC draws as 0xFF3366CC.
     */
    public static void drawPolyline(Context context, GoogleMap googleMap, List<LatLng> positions, boolean thin, int color) {
        googleMap.addPolyline(new PolylineOptions()
                .addAll(positions)
                .color(0xFF000000 | color)
                .width(PixDip.dipToPixel(thin ? 2 : 4, context.getResources())));
    }

    /**
     * Replaces the previous stop markers with a dot for each stop, titled with its name and
     * tagged with the stop itself (a popup click reads the tag). With onlyWhenZoomedIn set nothing
     * is drawn below STOPS_MIN_ZOOM. Returns the new markers, to be passed in on the next call.
     */
    public static List<Marker> drawStops(Resources resources, MapImplementation map, List<Stop> stops, boolean onlyWhenZoomedIn, List<Marker> previousMarkers) {
        // Old markers go even when the zoom check below draws nothing, so zooming out clears the
        // stops.
        for (Marker marker : previousMarkers)
            marker.remove();

        List<Marker> markers = new ArrayList<>();
        if (onlyWhenZoomedIn && map.getZoomLevel() < STOPS_MIN_ZOOM)
            return markers;

        // One bitmap is made per call and shared by every stop marker.
        Bitmap icon = drawableToBitmap(ResourcesCompat.getDrawable(resources, R.drawable.map_stop_dot, null));
        for (Stop stop : stops) {
            Location location = stop.location();
            Marker marker = map.addMarker(new LatLng(location.getLatitude(), location.getLongitude()), icon, stop.getName(), 0.5f, 0.5f, true);
            if (marker != null) {
                marker.setTag(stop);
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (at least 1 x 1) into a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // No new bitmap is drawn in this case; the caller gets the one the BitmapDrawable holds.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        // Drawables without an intrinsic size report -1, which the max raises to 1, so a plain
        // colour drawable gives a 1 x 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable paints only inside its bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
