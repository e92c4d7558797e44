/*
 * Shortens rail product names for line badges by a lookup in two resource arrays.
 */
package nl.selvoto.travelguide.util;

import android.content.res.Resources;

import nl.selvoto.travelguide.R;

public class LineNumberUtils {

    /**
     * Rail products are named in full by the planner ("Intercity", "Sprinter"); a badge shows
     * their abbreviation from rail_names_short at the same index of rail_names_long. Only a whole
     * name matches, ignoring case, so "Intercity direct" and bus or tram numbers stay as they are.
     */
    public static String shortenRailName(Resources resources, String name) {
        String[] longNames = resources.getStringArray(R.array.rail_names_long);
        String[] shortNames = resources.getStringArray(R.array.rail_names_short);
        // The arrays are paired by index, so rail_names_short needs an entry for every index of
        // rail_names_long; a null name never matches and comes back as null.
        for (int i = 0; i < longNames.length; i++) {
            if (longNames[i].equalsIgnoreCase(name))
                return shortNames[i];
        }
        return name;
    }
}
