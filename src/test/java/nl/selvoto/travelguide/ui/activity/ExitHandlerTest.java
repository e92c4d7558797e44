/*
 * Tests the Kotlin top-level functions of ExitHandler. getLayoutToShow maps a Calendar to a phase
 * constant, and setupExitLayout fills an inflated layout_exit view for a date, where the close
 * button hides it and remembers the dismissal. Dates come from april, set to the hour in April
 * 2021. The real current date stands in for the final, stopped phase.
 */
package nl.selvoto.travelguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nl.selvoto.travelguide.ui.activity.ExitHandlerKt.getLayoutToShow;
import static nl.selvoto.travelguide.ui.activity.ExitHandlerKt.setupExitLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelguide.R;

/** The sunset message: its phase by date, what each phase shows, and dismissal until the next phase. */
@RunWith(RobolectricTestRunner.class)
public class ExitHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calendar.set leaves the milliseconds of the current instant in place; only the fields from
     * year to second are set.
     */
    private static Calendar april(int day, int hour) {
        Calendar date = Calendar.getInstance();
        date.set(2021, Calendar.APRIL, day, hour, 0, 0);
        return date;
    }

    private View exitLayout(Calendar today) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_exit, null);
        setupExitLayout(view, today);
        return view;
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void phasesFollowTheDates() {
        // Phase boundaries: 15 April 23:00 is still sunsetting, 16 April 01:00 is green, 21 April
        // 01:00 is orange, 29 April 23:00 is is-sunset and 30 April 01:00 gives MESSAGE_5.
        assertEquals(ExitHandlerKt.MESSAGE_SUNSETTING, getLayoutToShow(april(15, 23)));
        assertEquals(ExitHandlerKt.MESSAGE_GREEN, getLayoutToShow(april(16, 1)));
        assertEquals(ExitHandlerKt.MESSAGE_ORANGE, getLayoutToShow(april(21, 1)));
        assertEquals(ExitHandlerKt.MESSAGE_IS_SUNSET, getLayoutToShow(april(29, 23)));
        assertEquals(ExitHandlerKt.MESSAGE_5, getLayoutToShow(april(30, 1)));
    }

    @Test
    public void eachPhaseShowsItsMessage() {
        View sunsetting = exitLayout(april(10, 12));
        assertEquals("This app will stop soon", text(sunsetting, R.id.exitTitle));
        assertFalse(visible(sunsetting.findViewById(R.id.counter)));
        assertTrue(visible(sunsetting.findViewById(R.id.exitNewAppFeatures)));

        View orange = exitLayout(april(22, 12)); // 7.5 days before 30 April
        assertEquals("This app stops on 30 April", text(orange, R.id.exitTitle));
        // The 7.5 days left show as 7, rounded down, and the progress bar holds the same 7.
        assertEquals("7", text(orange, R.id.daysLeft));
        assertEquals(7, ((ProgressBar) orange.findViewById(R.id.progress)).getProgress());
        assertFalse(visible(orange.findViewById(R.id.exitNewAppFeatures)));

        // With the real current date expected past 30 April, the stopped message shows with
        // goneImage and without a close button, so it cannot be dismissed.
        View offline = exitLayout(Calendar.getInstance());
        assertEquals("This app has stopped. Download the new app.", text(offline, R.id.exitTitle));
        assertTrue(visible(offline.findViewById(R.id.goneImage)));
        assertFalse(visible(offline.findViewById(R.id.close)));
    }

    @Test
    public void aDismissedPhaseStaysHiddenUntilTheNextPhase() {
        View view = exitLayout(april(22, 12));
        assertTrue(visible(view));
        // The dismissal outlives the view. A newly inflated layout for 25 April stays hidden,
        // while 27 April, treated as the next phase, shows again with 2 days left, that is 2.5
        // days rounded down.
        view.findViewById(R.id.close).performClick();
        assertFalse(visible(view));
        assertFalse(visible(exitLayout(april(25, 12))));
        View next = exitLayout(april(27, 12));
        assertTrue(visible(next));
        assertEquals("2", text(next, R.id.daysLeft));
    }
}
