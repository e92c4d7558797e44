/*
 * Shows live vehicle positions on a MapImplementation as coloured badge markers. Each draw call
 * first removes the markers kept from the previous call. When the zoom is high enough, it then
 * builds a bitmap badge per vehicle and adds it as a centred flat marker. The marker list is the
 * only state; the decorator owns it and rebuilds it on every call.
 */
package nl.selvoto.travelguide.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.stop.VehiclePosition;

/**
 * Draws vehicles on a map as round badges with their line number in the line's colours. Each
 * call replaces the vehicles this decorator drew before, so one decorator serves one map.
 */
public class VehiclePositionDecorator {
    /**
     * Below this zoom level vehicles are not drawn.
     */
    public static final float VEHICLES_MIN_ZOOM = 11f;

    /**
     * Removed in full at the start of each call, even when that call then draws nothing.
     */
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Draws the vehicles whatever the zoom.
     */
    public void drawVehiclePositions(Context context, MapImplementation map, List<VehiclePosition> vehiclePositions) {
        // Passing VEHICLES_MIN_ZOOM itself makes the zoom check pass, since 11 < 11 is false.
        drawVehiclePositions(context, map, vehiclePositions, VEHICLES_MIN_ZOOM);
    }

    /**
     * Removes the vehicles drawn before and draws these, unless the zoom is below
     * VEHICLES_MIN_ZOOM. A null list draws none.
     */
    public void drawVehiclePositions(Context context, MapImplementation map, List<VehiclePosition> vehiclePositions, float zoom) {
        for (Marker marker : markers)
            marker.remove();
        markers.clear();

        if (vehiclePositions == null || zoom < VEHICLES_MIN_ZOOM)
            return;

        for (VehiclePosition vehicle : vehiclePositions) {
            String title = vehicle.getHeadSign().isEmpty() ? vehicle.getLineNumber() : vehicle.getLineNumber() + " " + vehicle.getHeadSign();
            Marker marker = map.addMarker(vehicle.getPosition(), badge(context, vehicle), title, 0.5f, 0.5f, false, true);
            if (marker != null)
                markers.add(marker);
        }
    }

    /**
     * A 28 dip circle in the line colour (the theme colour when it has none) with the line number
     * in its text colour (white when it has none). Colours come as hex without "#".
     */
    private Bitmap badge(Context context, VehiclePosition vehicle) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.625 the badge is round(73.5) = 74 pixels square.
        int size = Math.round(28 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The stored hex gets a "#" prefix because Color.parseColor expects the #RRGGBB or
        // #AARRGGBB form.
        paint.setColor(vehicle.getColor() != null ? Color.parseColor("#" + vehicle.getColor()) : ContextCompat.getColor(context, R.color.theme_color_main));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        paint.setColor(vehicle.getTextColor() != null ? Color.parseColor("#" + vehicle.getTextColor()) : Color.WHITE);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // The baseline sits -(descent + ascent) / 2 below the centre; with ascent -14 and descent
        // 4 that is 5 pixels down, which centres the glyphs vertically.
        canvas.drawText(vehicle.getLineNumber(), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
