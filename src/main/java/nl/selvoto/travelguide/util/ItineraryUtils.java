/*
 * Chooses the crowd icon for a trip leg from its occupancy level.
 */
package nl.selvoto.travelguide.util;

import nl.selvoto.travelguide.R;

public class ItineraryUtils {

    /**
     * The crowd icon of an occupancy level: 1 quiet, 2 busy, 3 very busy. A missing or other level
     * gives the fallback, and 0 (no image) when that is null too.
     */
    public static int getDrawableForOccupancy(Integer occupancy, Integer fallback) {
        // The fallback is unboxed once here, so a null fallback becomes 0 for both the
        // null-occupancy and the default branch; occupancy 5 with a null fallback gives 0.
        int fallbackIcon = fallback != null ? fallback : 0;
        if (occupancy == null)
            return fallbackIcon;

        switch (occupancy) {
            case 1:
                return R.drawable.ic_occupancy_low;
            case 2:
                return R.drawable.ic_occupancy_medium;
            case 3:
                return R.drawable.ic_occupancy_high;
            default:
                return fallbackIcon;
        }
    }
}
