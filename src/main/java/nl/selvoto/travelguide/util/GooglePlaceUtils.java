/*
 * Breaks a place description into a title and a subtitle for two-line place rows.
 */
package nl.selvoto.travelguide.util;

import nl.selvoto.travelguide.model.GooglePlace;

public class GooglePlaceUtils {

    /**
     * Splits the place's description at its first comma: "Damrak 1, Amsterdam, Netherlands" gives
     * the title "Damrak 1" and the subtitle "Amsterdam, Netherlands". Without a comma the whole
     * description is the title; a missing description appends nothing.
     */
    public static void splitTitleAndSubtitle(GooglePlace googlePlace, StringBuilder title, StringBuilder subtitle) {
        // Results are appended, so callers pass empty builders; a description of "Paris," gives
        // the title "Paris" and an empty subtitle.
        String description = googlePlace.mDescription;
        if (description == null)
            return;

        int comma = description.indexOf(',');
        if (comma < 0) {
            title.append(description.trim());
        } else {
            title.append(description.substring(0, comma).trim());
            subtitle.append(description.substring(comma + 1).trim());
        }
    }
}
