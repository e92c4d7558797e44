/*
 * Tests the TimeUtils text helpers on real TextViews. fillTimeUntil writes a countdown and sets
 * the colour and strike-through. fillDepartureTime writes the planned clock time with a signed
 * delay in minutes. getHourMinuteDifferenceString formats a gap in milliseconds as hours and
 * minutes. Departure times are passed in epoch seconds.
 */
package nl.selvoto.travelguide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;

import me.moop.kit.view.CustomFontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.model.DepartureTime;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** The countdown to a departure whole minutes from now (realtime that many seconds later), within one clock minute. */
    private static String until(TextView view, int minutes, Integer realtimeSeconds, String realtimeRelationship) {
        // planned is a whole number of minutes from the current minute, in seconds; for example,
        // at minute m with minutes 5 it is (m + 5) * 60. If the clock minute changes during the
        // call the countdown could be off by one, so the loop retries until the call starts and
        // ends in the same minute.
        while (true) {
            long minute = System.currentTimeMillis() / 60000, planned = (minute + minutes) * 60;
            String text = TimeUtils.fillTimeUntil(view, planned, realtimeSeconds == null ? null : planned + realtimeSeconds, null, realtimeRelationship);
            if (System.currentTimeMillis() / 60000 == minute) return text;
        }
    }

    @Test
    public void countsDownToTheDepartureInRealtime() {
        CustomFontTextView view = new CustomFontTextView(RuntimeEnvironment.getApplication());
        int onTime = ContextCompat.getColor(view.getContext(), R.color.text_color_dark);
        int late = ContextCompat.getColor(view.getContext(), R.color.realtime_color);
        assertEquals("5 min", until(view, 5, 59, null)); // under a minute late is on time
        assertEquals(onTime, view.getCurrentTextColor());
        // Being 120 s late turns the 5 minute departure into 7 min, shown in realtime_color.
        assertEquals("7 min", until(view, 5, 120, null));
        assertEquals(late, view.getCurrentTextColor());
        // From an hour on, the countdown switches to h:mm. 65 minutes gives 1:05, and 121 minutes
        // plus 2 minutes late gives 123 minutes, shown as 2:03.
        assertEquals("1:05", until(view, 65, null, null));
        assertEquals("2:03", until(view, 121, 120, null));
        // A departure already past shows Now, also when the 2 minute delay still leaves it a
        // minute in the past (-3 + 2 = -1).
        assertEquals("Now", until(view, -3, null, null));
        assertEquals("Now", until(view, -3, 120, null));
        until(view, 5, null, "CANCELED");
        assertTrue((view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The same view is reused, so the strike-through must be cleared when the next departure
        // has no CANCELED relationship.
        until(view, 5, null, null); // a recycled row loses the strike-through
        assertEquals(0, view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void showsThePlannedTimeWithTheDelayInWholeMinutes() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        long planned = 1_700_000_040L; // a whole minute, in seconds
        String time = new SimpleDateFormat("HH:mm").format(new Date(planned * 1000));
        // The suffix is realtime minus planned in whole minutes with its sign: +180 s gives +3 and
        // -120 s gives -2. At +59 s there is no suffix at all.
        TimeUtils.fillDepartureTime(view, 0, planned, null, planned + 180, false);
        assertEquals(time + " +3", view.getText().toString());
        TimeUtils.fillDepartureTime(view, 0, planned, null, planned - 120, false);
        assertEquals(time + " -2", view.getText().toString());
        TimeUtils.fillDepartureTime(view, 0, planned, null, planned + 59, false);
        assertEquals(time, view.getText().toString());
        // With the last flag true, the first time pair, the arrival, is used; a realtime arrival
        // 60 s after planned shows +1.
        TimeUtils.fillDepartureTime(view, planned, 0, planned + 60, null, true); // a trip's last stop: its arrival
        assertEquals(time + " +1", view.getText().toString());
        DepartureTime times = new Gson().fromJson("{mArrivalTimestamp: " + planned + ", mDepartureTimestamp: " + (planned + 120) + "}", DepartureTime.class);
        // Asking the DepartureTime for the arrival uses mArrivalTimestamp, which equals planned,
        // so no suffix shows even though the departure is 120 s later.
        TimeUtils.fillDepartureTime(view, times, true); // asked for the arrival
        assertEquals(time, view.getText().toString());

        // The gap from 59,999 ms to 3,900,000 ms is 3,840,001 ms, yet the result is 1:05 rather
        // than the 1:04 that truncating this difference would give. 9,000,000 ms is exactly 150
        // minutes, shown as 2:30.
        assertEquals("1:05", TimeUtils.getHourMinuteDifferenceString(59_999, 3_900_000));
        assertEquals("2:30", TimeUtils.getHourMinuteDifferenceString(0, 9_000_000));
    }
}
