/*
 * Drives the search screen end to end from the main screen. The flow is: start from the search
 * button, wait for the detours grid, find a stop by typing, open it, clear the search, and open a
 * line from the grid. Robolectric only records started intents, so each following screen is
 * checked through its intent.
 */
package nl.selvoto.travelguide.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.ListRow;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.stop.StopDetailsActivity;
import nl.selvoto.travelguide.stop.StopDetailsModel;
import nl.selvoto.travelguide.tripdetails.TripDetailsActivity;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

/** J3: search from the main screen's search button: stops found by name, clear, the detours grid, taps. */
public class SearchActivityTest extends AppTestBase {

    @Test
    public void searchFindsAStop_clearShowsTheDetoursGrid_tapsOpenDetails() {
        // Starts the main screen with the app's own launch intent.
        Activity main = Robolectric.buildActivity(TabbedActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The click does not start SearchActivity, so it is built from the recorded intent.
        main.findViewById(R.id.fabSearch).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();

        View grid = search.findViewById(R.id.detoursRecyclerView);
        // One line from each section: 51, 2 and 5, 22, and F1.
        waitFor("the lines of each transport type", () -> cell(grid, "51") != null && cell(grid, "2") != null
                && cell(grid, "5") != null && cell(grid, "22") != null && cell(grid, "F1") != null);

        EditText field = search.findViewById(R.id.searchView);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        field.setText("Spui");
        // Results arrive asynchronously. While they are shown, the detours grid is hidden.
        waitFor("the stop Spui", () -> !texts(results, "Spui").isEmpty());
        assertFalse(grid.isShown());
        ListRow.of(results, "Spui", 0).performClick();
        Intent stop = shadowOf(search).getNextStartedActivity();
        assertEquals(StopDetailsActivity.class.getName(), stop.getComponent().getClassName());
        // Tapping the Spui result carries stop 1006 to the stop screen.
        assertEquals("1006", ((StopModel) stop.getSerializableExtra(StopDetailsActivity.EXTRA_ITEM)).getStopId());

        // Clearing empties the field and the results at once, with no wait, but the grid comes
        // back later, so the test waits for it.
        search.findViewById(R.id.clear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
        waitFor("the detours grid again", grid::isShown);
        ListRow.of(grid, "22", 0).performClick();
        Intent trip = shadowOf(search).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(22, ((StopDetailsModel) trip.getSerializableExtra(TripDetailsActivity.EXTRA_ITEM)).getRouteId());
    }

    private static TextView cell(View grid, String line) {
        // Keeps only an exact text match, so looking for "2" is not satisfied by "22".
        return texts(grid, line).stream().filter(t -> t.getText().toString().equals(line)).findFirst().orElse(null);
    }
}
