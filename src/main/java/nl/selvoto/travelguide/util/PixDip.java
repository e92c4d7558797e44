/*
 * Gives whole-pixel sizes for pixel-based layout and drawing.
 */
package nl.selvoto.travelguide.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class PixDip {

    /**
     * Rounded to the nearest pixel: 40 dip at density 3 gives 120.
     */
    public static int dipToPixel(float dip, Resources resources) {
        // applyDimension multiplies by the display density; 1.5 dip at density 1.5 is 2.25,
        // rounded to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics()));
    }
}
