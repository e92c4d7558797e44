/*
 * Tests StopDetailsViewModel on the app test base. Each test builds a StopModel with its
 * positional constructor, passes it to set, calls refresh with the app, and then reads the view
 * model's LiveData values: stops, routes, vehicle positions, error and polylines. Between tests
 * the constructor differs only in the integer after the two empty lists, the string after it, the
 * line string and the final boolean. resolveRouteColor is called directly, without any load.
 */
package nl.selvoto.travelguide.stop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.model.newapi.Location;

public class StopDetailsViewModelTest extends AppTestBase {

    @Test
    public void oneLineWithoutDeparturesEndsTheLoadWithAnEmptyListAndNoError() {
        // Central Station is the last stop of tram 2 towards Central Station: nothing leaves from there
        StopModel line = new StopModel("1001", "Central Station", new Location(52.3789, 4.9003), null, Collections.emptyList(),
                Collections.emptyList(), 2, "1", null, null, "", null, "2", "CITY", false, null, true);
        StopDetailsViewModel viewModel = new StopDetailsViewModel();
        viewModel.set(line);
        // areRouteDetails already returns true after set alone, before refresh has started any
        // load.
        assertTrue(viewModel.areRouteDetails());
        viewModel.refresh(app);
        // A non-null stop list marks the end of the load. The empty list, the null error and the
        // null polylines together show that a line with no departures counts as no failure and
        // draws no route.
        waitFor("departures", () -> viewModel.getStops().getValue() != null);
        assertTrue(viewModel.getStops().getValue().isEmpty());
        assertNull(viewModel.getOnError().getValue());
        assertNull(viewModel.getPolyLines().getValue());
    }

    /** A line at a stop it does not serve: no results, and the load ends without routes. */
    @Test
    public void aLineAtAStopItDoesNotServeEndsTheLoad() {
        StopDetailsViewModel viewModel = new StopDetailsViewModel();
        viewModel.set(new StopModel("1002", "Dam Square", new Location(52.3731, 4.8926), null, Collections.emptyList(),
                Collections.emptyList(), 901, "0", null, null, "", null, "901", "CITY", false, null, true));
        viewModel.refresh(app);
        // For a line number the stop does not serve, the test only expects getRoutes to end up
        // null after the refresh.
        waitFor("the load ended", () -> viewModel.getRoutes().getValue() == null);
    }

    /** Several departures of trams 2 and 5: each vehicle shows once. */
    @Test
    public void eachVehicleOnceAtAStopWithSeveralDeparturesOfALine() throws InterruptedException {
        StopDetailsViewModel viewModel = new StopDetailsViewModel();
        // Unlike the line tests, the integer is -1, the line strings are null and the last flag is
        // false. The test then expects more than two departures, from more than one line.
        viewModel.set(new StopModel("1002", "Dam Square", new Location(52.3731, 4.8926), null, Collections.emptyList(),
                Collections.emptyList(), -1, null, null, null, "", null, null, null, false, null, false));
        viewModel.refresh(app);
        waitFor("vehicles", () -> viewModel.getVehiclePositions().getValue() != null);
        Thread.sleep(1000); // every vehicle answer in
        // Vehicle positions can be non-null before every answer is in. The test therefore sleeps
        // and then idles the main looper so posted updates run before it reads the final list.
        shadowOf(Looper.getMainLooper()).idle();
        List<VehiclePosition> vehicles = viewModel.getVehiclePositions().getValue();
        assertTrue(viewModel.getStops().getValue().size() > 2);
        // The count of distinct realtime trip ids equals the list size only if no vehicle appears
        // twice, even when several departures belong to one trip.
        assertEquals(vehicles.size(), vehicles.stream().map(VehiclePosition::getRealtimeTripId).distinct().count());
    }

    @Test
    public void lineColourByTransportType() {
        StopDetailsViewModel viewModel = new StopDetailsViewModel();
        assertEquals(0xF7A600, viewModel.resolveRouteColor(app, "F7A600", 1)); // coloured subway: the line's own hex colour
        // Expected colours: type 1 uses the parsed hex as 0xF7A600, and falls back to
        // theme_color_main without a hex. Types 0 and 4 take tram_line_color and ferry_line_color
        // whatever hex is passed. A null type falls back to theme_color_main.
        assertEquals(ContextCompat.getColor(app, R.color.theme_color_main), viewModel.resolveRouteColor(app, null, 1));
        assertEquals(ContextCompat.getColor(app, R.color.tram_line_color), viewModel.resolveRouteColor(app, "E2001A", 0));
        assertEquals(ContextCompat.getColor(app, R.color.ferry_line_color), viewModel.resolveRouteColor(app, "00A3E0", 4));
        assertEquals(ContextCompat.getColor(app, R.color.theme_color_main), viewModel.resolveRouteColor(app, "00A3E0", null));
    }
}
