/*
 * Tints a drawable in one colour while keeping its shape.
 */
package nl.selvoto.travelguide.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ColorizeUtils {

    /**
     * Paints every visible pixel of the drawable in the colour. The drawable is mutated first, so
     * other users of the same resource keep their own colour.
     */
    public static Drawable colorize(Drawable drawable, int color) {
        Drawable colorized = drawable.mutate();
        // SRC_IN keeps each pixel's alpha from the drawable and takes only the colour from the
        // filter.
        colorized.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return colorized;
    }
}
