/*
 * Launches TabbedActivity with the package's launch Intent, waits for the headline, taps it, and
 * replays the started Intent into HeadlineDetailsActivity to check its title and body text.
 */
package nl.selvoto.travelguide.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.ListRow;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

/** J9: the headline of the departures tab opens its details. */
public class HeadlineDetailsActivityTest extends AppTestBase {

    @Test
    public void tappingTheHeadlineShowsItsDetails() {
        Activity main = Robolectric.buildActivity(TabbedActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor("the headline", () -> shows(main, "New night network"));
        ListRow.of(main.getWindow().getDecorView(), "New night network", 0).performClick();

        // The component must name the details screen before that screen is built from the same
        // Intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HeadlineDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(HeadlineDetailsActivity.class, intent).setup().get();
        assertEquals("News", details.getTitle().toString());
        assertTrue(shows(details, "New night network"));
        assertTrue(shows(details, "From Sunday trams 2 and 5 run all night."));
        // The body is checked in separate pieces rather than as one string.
        assertTrue(shows(details, "every 10 and 12 minutes."));
        assertTrue(shows(details, "The night buses stop running."));
    }
}
