/*
 * Reads the screen width in pixels fresh from the display metrics on every call.
 */
package nl.selvoto.travelguide.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * The width of the screen in pixels, in its current orientation.
     */
    public static int getScreenResolutionWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
