/*
 * Maps a numeric alert cause to the id of its title text, so alert screens can name the cause in
 * words.
 */
package nl.selvoto.travelguide.util;

import nl.selvoto.travelguide.R;

public class AlertUtils {

    /**
     * The title of an alert by its cause, numbered as the GTFS realtime Cause: 1 unknown (the
     * default type of an alert item), 2 other, 3 technical problem, 4 strike, 5 demonstration,
     * 6 accident, 7 holiday, 8 weather, 9 maintenance, 10 construction, 11 police activity,
     * 12 medical emergency. Any other number counts as unknown.
     */
    public static int getStringFromCause(int cause) {
        switch (cause) {
            case 2:
                return R.string.alert_cause_other;
            case 3:
                return R.string.alert_cause_technical_problem;
            case 4:
                return R.string.alert_cause_strike;
            case 5:
                return R.string.alert_cause_demonstration;
            case 6:
                return R.string.alert_cause_accident;
            case 7:
                return R.string.alert_cause_holiday;
            case 8:
                return R.string.alert_cause_weather;
            case 9:
                return R.string.alert_cause_maintenance;
            case 10:
                return R.string.alert_cause_construction;
            case 11:
                return R.string.alert_cause_police_activity;
            case 12:
                return R.string.alert_cause_medical_emergency;
            // Cause 1 has no case of its own, so it shares this branch with every number outside 2
            // to 12, such as 0, 13 or a negative value; the method never fails on an unexpected
            // cause.
            default:
                return R.string.alert_cause_unknown;
        }
    }
}
