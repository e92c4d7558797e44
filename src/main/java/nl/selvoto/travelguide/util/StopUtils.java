/*
 * Strips the town prefix from stop names for display.
 */
package nl.selvoto.travelguide.util;

public class StopUtils {

    /**
     * Stop names come as "Town, Stop"; the town is dropped, so "Amsterdam, Dam" gives "Dam". A
     * name without ", " stays as it is, and null gives "".
     */
    public static String getCorrectName(String name) {
        if (name == null)
            return "";

        // Only the first ", " splits, so "Amsterdam, Dam, perron B" gives "Dam, perron B".
        int separator = name.indexOf(", ");
        return separator >= 0 ? name.substring(separator + 2) : name;
    }
}
