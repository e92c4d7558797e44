/*
 * Maps trip modes to drawable and string resource ids, using either an integer mode or an
 * upper-case mode code. It can also turn a list of localized mode labels into a comma-separated
 * code parameter. The integer overloads send any unlisted value to the ferry resources, and the
 * string overloads send any unknown code to the walk resources. The methods keep no state.
 */
package nl.selvoto.travelguide.util;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

import nl.selvoto.travelguide.R;

public class TripModeUtils {
    /**
     * Values 0 to 3 and 998 have their own icons, and every other integer, including negative
     * ones, gets the ferry icon.
     */
    public static int getModeIconResource(int mode) {
        switch (mode) {
            case 0:
                return R.drawable.ic_tram_round;
            case 1:
                return R.drawable.ic_subway_round;
            case 2:
                return R.drawable.ic_train_round;
            case 3:
                return R.drawable.ic_bus_round;
            case 998:
                return R.drawable.ic_lift_round;
            default:
                return R.drawable.ferry;
        }
    }

    public static int getModeNameResource(int mode) {
        switch (mode) {
            case 0:
                return R.string.modality_name_tram;
            case 1:
                return R.string.modality_name_subway;
            case 2:
                return R.string.modality_name_rail;
            case 3:
                return R.string.modality_name_bus;
            case 998:
                return R.string.modality_name_elevator;
            default:
                return R.string.modality_name_ferry;
        }
    }

    /**
     * Matching is exact against the localized label strings, so the labels must come from the same
     * resources. If the list holds the bus and train labels in that order, the result is
     * "BUS,RAIL". An empty list gives an empty string. A label without a match makes the map
     * return null, which StringBuilder appends as the text "null".
     */
    public static String getModeParameter(Resources resources, ArrayList<String> modes) {
        HashMap<String, String> modesParameters = new HashMap<>();
        modesParameters.put(resources.getString(R.string.bus), "BUS");
        modesParameters.put(resources.getString(R.string.tram), "TRAM");
        modesParameters.put(resources.getString(R.string.subway), "SUBWAY");
        modesParameters.put(resources.getString(R.string.ferry), "FERRY");
        modesParameters.put(resources.getString(R.string.train), "RAIL");

        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (String mode : modes) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(",");
            }
            stringBuilder.append(modesParameters.get(mode));
        }

        return stringBuilder.toString();
    }

    /**
     * Matching is case-sensitive, and a null mode throws from equals. CAR, BICYCLE and any other
     * code fall through to the walk icon.
     */
    public static int getModeIconResource(String mode) {
        if (mode.equals("BUS")) {
            return R.drawable.ic_bus_round;
        } else if (mode.equals("RAIL")) {
            return R.drawable.ic_train_round;
        } else if (mode.equals("TRAM")) {
            return R.drawable.ic_tram_round;
        } else if (mode.equals("SUBWAY")) {
            return R.drawable.ic_subway_round;
        } else if (mode.equals("FERRY")) {
            return R.drawable.ferry;
        } else {
            return R.drawable.ic_walk_round;
        }

    }

    /**
     * Unlike the icon lookup, this also has names for CAR and BICYCLE. Any other code is named as
     * walking.
     */
    public static int getModeNameResource(String mode) {
        if (mode.equals("BUS")) {
            return R.string.modality_name_bus;
        } else if (mode.equals("RAIL")) {
            return R.string.modality_name_rail;
        } else if (mode.equals("TRAM")) {
            return R.string.modality_name_tram;
        } else if (mode.equals("SUBWAY")) {
            return R.string.modality_name_subway;
        } else if (mode.equals("FERRY")) {
            return R.string.modality_name_ferry;
        } else if (mode.equals("CAR")) {
            return R.string.modality_name_car;
        } else if (mode.equals("BICYCLE")) {
            return R.string.modality_name_bicycle;
        } else {
            return R.string.modality_name_walk;
        }
    }
}
