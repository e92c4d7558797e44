/*
 * Drives DepartureTimesViewModel from a device location and reads the list it publishes. Results
 * arrive asynchronously, so each test polls the LiveData value with waitFor before checking the
 * order of headers, stops, routes and the bikes row. The last test reads getNearbyBikes through
 * its callback instead of the list.
 */
package nl.selvoto.travelguide.departures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nl.selvoto.travelguide.departures.DepartureTimesAdapterKt.constructBikesMopedsWatertaxiAroundText;

import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.repositories.SavedRoutesRepository;

/** How the departures list is built: saved stops and lines above the stops nearby; the bikes row. */
public class DepartureTimesViewModelTest extends AppTestBase {

    /**
     * Builds a GPS fix holding only latitude and longitude.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * Counts rows of one type; a null list counts as zero, since the LiveData holds no value
     * before the first load.
     */
    private static long count(List<DepartureTimeModel> list, Class<?> type) {
        return list == null ? 0 : list.stream().filter(type::isInstance).count();
    }

    @Test
    public void savedStopsAndLinesComeBeforeTheStopsNearby() {
        SavedRoutesRepository saved = TravelguideApplication.daggerComponent.savedRoutesRepository();
        saved.add("1004", -1, null, null, null, -1);
        saved.add("1002", 2, "0", "2", "CITY", -1);
        DepartureTimesViewModel vm = new DepartureTimesViewModel();
        vm.refreshDepartureTimes(at(52.3731, 4.8922));
        // Two headers mean that both the saved section and the nearby section have loaded.
        waitFor("saved and nearby sections", () -> count(vm.getDepartureTimes().getValue(), Header.class) == 2);

        List<DepartureTimeModel> list = vm.getDepartureTimes().getValue();
        assertEquals("Saved", ((Header) list.get(0)).getText());
        Stop museum = (Stop) list.get(1);
        assertTrue(museum.getSavedStop());
        assertEquals("Museum Square", museum.getItem().getName());
        StopModel line = ((Route) list.get(2)).getItem();
        assertEquals("2", line.getLinePlanningsNumber());
        assertEquals("Olympic Park", line.getHeadSign());
        assertEquals("near you", ((Header) list.get(3)).getText());
        // Skips the Saved header, its two rows and the "near you" header; the first stop after
        // them is the nearest one.
        Stop nearest = (Stop) list.stream().skip(4).filter(Stop.class::isInstance).findFirst().get();
        assertEquals("Dam Square", nearest.getItem().getName());
        // Dam Square is stop 1002, whose line is saved, yet the stop itself is not marked saved.
        assertFalse(nearest.getSavedStop());

        vm.removeSavedStop(line);
        waitFor("the saved line gone", () -> count(vm.getDepartureTimes().getValue(), Route.class) == 0);
        // After the line is removed, the saved stop still sits directly under the Saved header,
        // and the repository holds only that stop.
        assertTrue(((Stop) vm.getDepartureTimes().getValue().get(1)).getSavedStop());
        assertEquals(1, saved.getAll().size());
    }

    /** A bikes answer that comes after the nearby stops still reaches the list, a new row as a cleared one. */
    @Test
    public void theBikesRowFollowsTheLatestBikesAnswer() {
        DepartureTimesViewModel vm = new DepartureTimesViewModel();
        vm.refreshDepartureTimes(at(52.3731, 4.8922));
        waitFor("nearby stops with the bikes row", () -> count(vm.getDepartureTimes().getValue(), Bike.class) == 1
                && count(vm.getDepartureTimes().getValue(), Stop.class) > 0);
        // No callback is passed; an empty answer must remove the bikes row rather than leave the
        // old one in place.
        vm.getNearbyBikes(at(52.3446, 4.8548), null); // Olympic Park: no bikes within a kilometre
        waitFor("the bikes row gone", () -> count(vm.getDepartureTimes().getValue(), Bike.class) == 0);
    }

    @Test
    public void nearbyBikesPreferTheAgencysOperator() {
        DepartureTimesViewModel vm = new DepartureTimesViewModel();
        AtomicReference<BikeInfo> bikes = new AtomicReference<>();
        // A ScootCo moped stands here; the nearest City Bike is some hundred metres away.
        vm.getNearbyBikes(at(52.3650, 4.8850), info -> { bikes.set(info); return Unit.INSTANCE; });
        waitFor("nearby bikes", () -> bikes.get() != null);

        BikeInfo info = bikes.get();
        assertEquals("City Bike", info.getText());
        // City Bike is chosen even though it is more than 100 m away and a ScootCo moped stands
        // closer.
        assertTrue(info.getDistanceNearestVehicle() > 100);
        // The distance text is the distance in metres followed by "m".
        assertEquals(info.getDistanceNearestVehicle() + "m", info.getDistance());
        // The text ends in a space as built.
        assertEquals("Mopeds and bicycles near you ", constructBikesMopedsWatertaxiAroundText(app, info));
    }
}
