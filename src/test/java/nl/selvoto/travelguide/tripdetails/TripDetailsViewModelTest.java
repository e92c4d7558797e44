/*
 * Checks TripDetailsViewModel for one trip. It first loads the departures of tram 2 at Dam Square
 * through StopDetailsViewModel and hands the first departure to setItem. It then loads the trip's
 * stops with getLineDetails and its vehicle through getVehiclePositions. A counter observes the
 * vehicle LiveData forever, so each completed vehicle emission can be counted, and the second
 * refresh must replace the vehicle rather than append it.
 */
package nl.selvoto.travelguide.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.model.newapi.Location;
import nl.selvoto.travelguide.stop.StopDetailsModel;
import nl.selvoto.travelguide.stop.StopDetailsViewModel;

public class TripDetailsViewModelTest extends AppTestBase {

    @Test
    public void aTripCannotSwapAndShowsItsStopsTimesAndOneVehicle() {
        // the next tram 2 towards Central Station at Dam Square, as its departure row hands it on
        StopDetailsViewModel departures = new StopDetailsViewModel();
        departures.set(new StopModel("1002", "Dam Square", new Location(52.3731, 4.8926), null, Collections.emptyList(),
                Collections.emptyList(), 2, "1", null, null, "", null, "2", "CITY", false, null, true));
        departures.refresh(app);
        waitFor("departures", () -> departures.getStops().getValue() != null);
        StopDetailsModel trip = departures.getStops().getValue().get(0);

        TripDetailsViewModel viewModel = new TripDetailsViewModel();
        viewModel.setItem(trip);
        // A trip taken from a departure row keeps its direction, so swappable is false.
        assertFalse(viewModel.swappable());
        AtomicInteger vehicleLoads = new AtomicInteger();
        viewModel.getVehiclePositions().observeForever(v -> vehicleLoads.incrementAndGet());
        LiveData<List<TripModel>> stops = viewModel.getLineDetails("1");
        // Requiring exactly one vehicle emission together with the stops keeps the vehicle
        // assertions below from reading a list that is still loading.
        waitFor("trip", () -> stops.getValue() != null && vehicleLoads.get() == 1);
        assertEquals("Olympic Park, Museum Square, Leidse Square, Dam Square, Central Station",
                stops.getValue().stream().map(TripModel::getName).collect(Collectors.joining(", ")));
        // Only Dam Square, the stop the departure was taken at, is highlighted.
        assertEquals(Collections.singletonList("Dam Square"),
                stops.getValue().stream().filter(TripModel::getHighlight).map(TripModel::getName).collect(Collectors.toList()));
        // Every stop must carry both a planned departure time above zero and a non-null realtime
        // time.
        assertTrue(stops.getValue().stream().allMatch(s -> s.getDepartureTime() > 0 && s.getRealtimeDepartureTime() != null));
        assertEquals(5, stops.getValue().stream().map(TripModel::getStopPlaceCode).distinct().count()); // each stop its own code
        assertEquals(1, viewModel.getVehiclePositions().getValue().size());
        // The single vehicle belongs to this trip: its realtime trip id matches the departure's.
        assertEquals(trip.getRealtimeTripId(), viewModel.getVehiclePositions().getValue().get(0).getRealtimeTripId());

        viewModel.refresh("1"); // a refresh replaces the vehicle, it does not add it again
        waitFor("second load", () -> vehicleLoads.get() == 2);
        assertEquals(1, viewModel.getVehiclePositions().getValue().size());
    }
}
