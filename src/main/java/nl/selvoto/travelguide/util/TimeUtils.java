/*
 * Turns departure timestamps into text and icons for time views, and picks the first relevant
 * departure from a list. Timestamps arrive in seconds, are multiplied by 1000 and floored to a
 * whole minute, and the current time is floored the same way, so comparisons are made per minute.
 * A realtime timestamp replaces the planned one only when it is non-null and positive.
 * fillTimeUntil formats the remaining time and then passes to handleScheduleRelationship, which
 * sets strike-through and the left icon on CustomFontTextView instances. All methods are static
 * and read the system clock directly.
 */
package nl.selvoto.travelguide.util;

import android.content.res.Resources;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.moop.kit.view.CustomFontTextView;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.model.DepartureTime;

import org.jetbrains.annotations.NotNull;

public class TimeUtils {

    /**
     * Example: at 12:00:45.300 the result is 60000 - (45000 + 300) = 14700 ms.
     */
    public static long millisTillNextMinute() {
        Calendar now = Calendar.getInstance();

        int secondsInMillis = now.get(Calendar.SECOND) * 1000;
        int millis = now.get(Calendar.MILLISECOND);

        return 60 * 1000 - (secondsInMillis + millis);
    }

    /**
     * Returns true only when the departure minute is before the current minute. For example, now
     * 10:05:30 and departure 10:05:10 both floor to 10:05, so remaining is 0 and the result is
     * false.
     */
    public static boolean isPast(DepartureTime departureTime) {
        long nowTimeStamp = System.currentTimeMillis();

        long departsTimestamp = (departureTime.getDepartureTimestamp() * 1000);
        departsTimestamp -= departsTimestamp % 60000;

        long departureTimeStamp = departsTimestamp;
        if (departureTime.getRealtimeDepartureTimestamp() != null &&
                departureTime.getRealtimeDepartureTimestamp() > 0) {
            long realDepartsTimestamp = (departureTime.getRealtimeDepartureTimestamp() * 1000);
            realDepartsTimestamp -= realDepartsTimestamp % 60000;
            departureTimeStamp = realDepartsTimestamp;
        }
        departureTimeStamp -= departureTimeStamp % 60000;

        long remaining = departureTimeStamp - (nowTimeStamp - (nowTimeStamp % 60000));

        return remaining < 0;
    }

    /**
     * Returns the first element in list order that isPastNow accepts, or null when none does or
     * the list is empty.
     */
    public static DepartureTime selectFirstRelevantDepartureTime(List<DepartureTime> departureTimeList, long tolerance) {
        for(DepartureTime departureTime : departureTimeList) {
            if(isPastNow(departureTime, tolerance))
                return departureTime;
        }

        return null;
    }

    /**
     * Uses the same test as selectFirstRelevantDepartureTime but returns the index, or -1 when
     * nothing matches.
     */
    public static int selectFirstRelevantDepartureTimeIndex(List<DepartureTime> departureTimeList, long tolerance) {
        int length = departureTimeList.size();
        for(int i = 0; i < length; i++) {
            if(isPastNow(departureTimeList.get(i), tolerance))
                return i;
        }

        return -1;
    }

    /**
     * Despite the name, this returns true when the departure is still relevant: its minute lies at
     * or after the current minute minus tolerance, in milliseconds. With a tolerance of 60000, a
     * departure one minute ago gives remaining -60000, which passes. A departure two minutes ago
     * gives -120000, which fails.
     */
    public static boolean isPastNow(DepartureTime departureTime, long tolerance){
        long nowTimeStamp = System.currentTimeMillis();

        long departsTimestamp = (departureTime.getDepartureTimestamp() * 1000);
        departsTimestamp -= departsTimestamp % 60000;

        long departureTimeStamp = (departureTime.getRealtimeDepartureTimestamp() != null &&
                departureTime.getRealtimeDepartureTimestamp() > 0) ?
                (departureTime.getRealtimeDepartureTimestamp() * 1000) -
                        ((departureTime.getRealtimeDepartureTimestamp() * 1000) % 60000) : departsTimestamp;

        departureTimeStamp -= departureTimeStamp % 60000;

        long remaining = departureTimeStamp - (nowTimeStamp - (nowTimeStamp % 60000));

        return remaining >= -tolerance;
    }

    /**
     * Has no effect on a plain TextView, because only CustomFontTextView supports strike-through.
     */
    public static void applyStrikeThrough(TextView textView) {
        if(textView instanceof CustomFontTextView) {
            CustomFontTextView customTextView = (CustomFontTextView)textView;
            customTextView.setStrikeThrough(true);
        }
    }

    public static void resetField(@NotNull CustomFontTextView customTextView) {
        customTextView.setText("");
        customTextView.setStrikeThrough(false);
        customTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Both resets come first, so a reused view loses its earlier strike and icon. The realtime
     * relationship is checked first. CANCELED strikes the text and returns, so the schedule
     * relationship is ignored. For ADDED, SCHEDULED or UNSCHEDULED, and for a SCHEDULED schedule
     * relationship, the icon is the check when showRealtimeCheck is set, otherwise actual_time.
     * The whiteCheck flag leaves the icon as first set. A SKIPPED schedule relationship adds the
     * strike-through.
     */
    public static void handleScheduleRelationship(CustomFontTextView customTextView, String scheduleRelationship, String realtimeRelationship, boolean showRealtimeCheck, boolean whiteCheck) {
        customTextView.setStrikeThrough(false);
        customTextView.setCompoundDrawablesWithIntrinsicBounds(showRealtimeCheck ? R.drawable.ic_check_small : 0, 0, 0, 0);

        if (realtimeRelationship != null) {
            switch(realtimeRelationship) {
                case "ADDED":
                case "SCHEDULED":
                case "UNSCHEDULED":
                    if(!whiteCheck) {
                        customTextView.setCompoundDrawablesWithIntrinsicBounds(showRealtimeCheck ? R.drawable.ic_check_small : R.drawable.actual_time, 0, 0, 0);
                    }
                    break;
                case "CANCELED":
                    applyStrikeThrough(customTextView);
                    return;
            }
        }

        if (scheduleRelationship != null) {
            switch(scheduleRelationship) {
                case "SCHEDULED":
                    if(!whiteCheck) {
                        customTextView.setCompoundDrawablesWithIntrinsicBounds(showRealtimeCheck ? R.drawable.ic_check_small : R.drawable.actual_time, 0, 0, 0);
                    }
                    break;
                case "SKIPPED":
                    applyStrikeThrough(customTextView);
                    break;
            }
        }
    }

    /**
     * whiteCheck is fixed to false.
     */
    public static void handleScheduleRelationship(CustomFontTextView customTextView, String scheduleRelationship, String realtimeRelationship, boolean showRealtimeCheck) {
        handleScheduleRelationship(customTextView, scheduleRelationship, realtimeRelationship, showRealtimeCheck, false);
    }

    /**
     * Returns the text finally shown in textView. Because both times are whole minutes,
     * routeHasNoDelay holds only when realtime equals planned. Any change of at least a minute
     * switches the text to realtime_color.
     */
    public static String fillTimeUntil(TextView textView, long timeStamp, Long realtimeTimeStamp, String scheduleRelationship, String realtimeRelationship, boolean whiteClock) {
        long nowTimeStamp = System.currentTimeMillis();
        long plannedTimeStamp = (timeStamp * 1000);
        plannedTimeStamp -= plannedTimeStamp % 60000;

        boolean routeHasNoDelay = true;
        if(realtimeTimeStamp != null && realtimeTimeStamp > 0) {
            long realtimeMillis = (realtimeTimeStamp * 1000);
            realtimeMillis -= realtimeMillis % 60000;
            long timeDelta = realtimeMillis - plannedTimeStamp;

            routeHasNoDelay = timeDelta < 60000
                    && timeDelta > -60000;

            plannedTimeStamp = realtimeMillis;
        }

        // The absolute distance between the chosen minute and the current minute is stored as
        // millis. It is read in UTC as an hour and a minute, so 5400000 ms reads as 1 hour and 30
        // minutes.
        long nowTS = nowTimeStamp - (nowTimeStamp % 60000);
        boolean inPast;
        Calendar time = Calendar.getInstance();

        if (plannedTimeStamp - nowTS < 0) {
            inPast = true;
            time.setTimeInMillis(nowTS - plannedTimeStamp);
        } else {
            inPast = false;
            time.setTimeInMillis(plannedTimeStamp - nowTS);
        }

        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        int hours = time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);

        String minutesString = (minutes >= 10) ? (minutes + "") : ("0" + minutes);

        // Both branches choose text the same way. Hours above zero give the hours_minutes text. A
        // future time under an hour gives the minutes text. A past time under an hour, or a zero
        // difference, gives the now text.
        if (!routeHasNoDelay){
            textView.setTextColor(textView.getResources().getColor(R.color.realtime_color));
            if (hours > 0) {
                textView.setText(textView.getResources().getString(R.string.hours_minutes, hours, minutesString));
                textView.setContentDescription(textView.getResources().getString(R.string.hours_minutes_description, hours, minutesString));
            } else if (!inPast && minutes != 0) {
                textView.setText(textView.getResources().getString(R.string.minutes_short, minutes));
                textView.setContentDescription(textView.getResources().getString(R.string.minutes_short_description, minutes));
            } else {
                textView.setText(textView.getResources().getString(R.string.now));
                textView.setContentDescription(textView.getText());
            }
        } else {
            textView.setTextColor(textView.getResources().getColor(R.color.text_color_dark));
            if (hours > 0) {
                textView.setText(TextFormatUtils.formatHoursAndMinutes(textView.getContext(), hours, textView.getResources().getString(R.string.hours_minutes, hours, minutesString), R.style.textColorLight));
                textView.setContentDescription(textView.getResources().getString(R.string.hours_minutes_description, hours, minutesString));
            } else if (!inPast && minutes != 0) {
                textView.setText(TextFormatUtils.formatMinutes(textView.getContext(), textView.getResources().getString(R.string.minutes_short, minutes), R.style.textColorLight));
                textView.setContentDescription(textView.getResources().getString(R.string.minutes_short_description, minutes));
            } else {
                textView.setText(R.string.now);
                textView.setContentDescription(textView.getText());
            }
        }

        if (textView instanceof CustomFontTextView) {
            CustomFontTextView customTextView = (CustomFontTextView)textView;
            // The check icon is shown only for a past time when whiteClock is set. The
            // four-argument overload always passes false for whiteCheck.
            boolean showRealtimeCheck = inPast && whiteClock;
            handleScheduleRelationship(customTextView, scheduleRelationship, realtimeRelationship, showRealtimeCheck);
        }

        return textView.getText().toString();
    }

    /**
     * This overload fixes whiteClock to true.
     */
    public static String fillTimeUntil(TextView textView, long timeStamp, Long realtimeTimeStamp, String scheduleRelationship, String realtimeRelationship) {
        return fillTimeUntil(textView, timeStamp, realtimeTimeStamp, scheduleRelationship, realtimeRelationship, true);
    }

    public static String fillTimeUntil(TextView textView, DepartureTime departureTime, String scheduleRelationship, String realtimeRelationship) {
        return fillTimeUntil(textView, departureTime.getDepartureTimestamp(), departureTime.getRealtimeDepartureTimestamp(), scheduleRelationship, realtimeRelationship);
    }

    /**
     * Compares calendar dates, not elapsed hours. Example: now Wednesday 10:00 and date Monday
     * 23:00 give a difference of 2, which shows as two days before now. Any time earlier on the
     * same day gives 0 and shows as today.
     */
    public static String getDayDifferenceString(Resources resources, Calendar now, Calendar date) {
        int daysDifference;

        if (date.before(now)) {
            daysDifference = daysBetween(now, date);

            switch (daysDifference) {
                case 0:
                    return resources.getString(R.string.today);
                case 1:
                    return resources.getString(R.string.yesterday);
                default:
                    return resources.getString(R.string.days_before_now, daysDifference);
            }
        } else {
            daysDifference = daysBetween(date, now);

            switch (daysDifference) {
                case 0:
                    return resources.getString(R.string.today);
                case 1:
                    return resources.getString(R.string.tomorrow);
                default:
                    return resources.getString(R.string.days_after_now, daysDifference);
            }
        }
    }

    /**
     * Counts how many single-day steps move the date part of the second argument up to that of the
     * first. The result is 0 when the second argument is on the same day as the first or later.
     */
    public static int daysBetween(Calendar before, Calendar date) {
        Calendar d2 = getDatePart(date.getTime());
        Calendar d1 = getDatePart(before.getTime());

        int daysBetween = 0;
        while (d2.before(d1)) {
            d2.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }

        return daysBetween;
    }

    /**
     * Uses a fresh Calendar in the default time zone, so the cut is at local midnight.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    public static void fillDepartureTime(TextView textView, DepartureTime departureTime) {
        fillDepartureTime(textView, departureTime, false);
    }

    public static void fillDepartureTime(TextView textView, DepartureTime departureTime, boolean arrivalTime) {
        fillDepartureTime(textView, departureTime.getArrivalTimestamp(),
                departureTime.getDepartureTimestamp(),
                departureTime.getRealtimeArrivalTimestamp(),
                departureTime.getRealtimeDepartureTimestamp(),
                arrivalTime);
    }

    /**
     * Always shows the planned time as HH:mm, in the default time zone, and then adds the
     * difference in whole minutes. Example: planned 10:00 and realtime 10:03 give delay -180000,
     * which shows "10:00" followed by the extra_mins text for 3. Realtime 09:58 gives delay
     * 120000, which uses less_mins with 2. Within one minute of planned, only the time is shown.
     */
    public static void fillDepartureTime(TextView textView, long arrivalTimestamp, long departureTimestamp, Long realtimeArrivalTimestamp, Long realtimeDepartureTimestamp, boolean arrivalTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        long timestamp = arrivalTime ? (arrivalTimestamp * 1000) : (departureTimestamp * 1000);
        timestamp -= timestamp % 60000;

        long delay = 0;

        // Negative when the realtime moment lies after the planned one
        if(arrivalTime) {
            delay = (realtimeArrivalTimestamp != null && realtimeArrivalTimestamp > 0) ? timestamp - ((realtimeArrivalTimestamp * 1000) - ((realtimeArrivalTimestamp * 1000) % 60000)) : 0;
        } else{
            delay = (realtimeDepartureTimestamp != null && realtimeDepartureTimestamp > 0) ? timestamp - ((realtimeDepartureTimestamp * 1000) - ((realtimeDepartureTimestamp * 1000) % 60000)) : 0;
        }

        if (delay <= - 60000) {
            String delayText = format.format(new Date(timestamp)) + " " + textView.getResources().getString(R.string.extra_mins, (delay * -1) / 60000);
            textView.setText(TextFormatUtils.formatDelay(textView.getContext(), delayText, R.style.textColorDelay));
        }else if (delay >= 60000) {
            String delayText = format.format(new Date(timestamp)) + " " + textView.getResources().getString(R.string.less_mins, delay / 60000);
            textView.setText(TextFormatUtils.formatDelay(textView.getContext(), delayText, R.style.textColorDelay));
        } else {
            textView.setText(format.format(new Date(timestamp)));
        }
    }

    /**
     * Inputs are milliseconds, and each is cut to whole minutes before subtracting. Example: 0 and
     * 3900000 give 65 minutes, which formats as "1:05".
     */
    public static String getHourMinuteDifferenceString(long startTime, long endTime) {
        long start = startTime / 60000;
        long stop = endTime / 60000;
        long mindiff = (stop - start) % 60;
        long hrdiff = (stop - start) / 60;

        if (mindiff < 10) {
            return "" + hrdiff + ":0" + mindiff;
        } else {
            return "" + hrdiff + ":" + mindiff;
        }
    }

    /**
     * Unlike fillTimeUntil, the difference here is not rounded to minutes. A time already passed
     * is clamped to zero and shows as the now text. For example, 119 seconds ahead reads as 1
     * minute.
     */
    public static String getTime(Resources resources, DepartureTime departureTime) {
        long ts = (departureTime.getRealtimeDepartureTimestamp() != null && departureTime.getRealtimeDepartureTimestamp() > 0) ? departureTime.getRealtimeDepartureTimestamp() : departureTime.getDepartureTimestamp();
        long diffInMS = ts * 1000 - System.currentTimeMillis();

        Calendar time = Calendar.getInstance();
        if (diffInMS < 0){
            time.setTimeInMillis(0);
        } else {
            time.setTimeInMillis(diffInMS);
        }

        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        int hours = time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);

        String minutesString = (minutes >= 10) ? (minutes+"") : ("0"+minutes);

        if (hours > 0) {
            return resources.getString(R.string.hours_minutes, hours, minutesString);
        } else if (minutes > 0) {
            return resources.getString(R.string.minutes_short, minutes);
        } else {
            return resources.getString(R.string.now);
        }
    }

    /**
     * Inputs are seconds. An endTime of zero or less selects the single-time text. Formatting uses
     * a medium date and short time in the default locale.
     */
    public static String formatTimeRanges(Resources resources, long startTime, long endTime) {
        DateFormat formatter
                = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        if(endTime > 0) {
            return resources.getString(R.string.time_ranges,
                    formatter.format(new Date(startTime * 1000)),
                    formatter.format(new Date(endTime * 1000))
            );
        } else {
            return resources.getString(R.string.time_ranges_no_end,
                    formatter.format(new Date(startTime * 1000))
            );
        }
    }
}
