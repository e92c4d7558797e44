/*
 * Tests the park-and-ride screen reached from a stop's details, and the view model that finds a
 * facility near a point. openFromStopDetails builds StopDetailsActivity with a StopModel extra and
 * clicks its park-and-ride button. It then replays the started Intent into ParkAndRideActivity and
 * waits for the facility name. The tests read labels, the distance and the map markers from the
 * result. The distance depends on the simulated device location, which the second test moves
 * before opening the screen.
 */
package nl.selvoto.travelguide.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.model.newapi.ParkAndRideInfo;
import nl.selvoto.travelguide.stop.StopDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ParkAndRideActivityTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // the id is not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Stop details of the stop Olympic Park (as the search screen opens it), then its park-and-ride button. */
    private Activity openFromStopDetails() {
        // The location given here is the position the first test later expects a map marker at.
        StopModel stop = new StopModel("1005", "Olympic Park", new nl.selvoto.travelguide.model.newapi.Location(52.344, 4.856), null,
                Collections.emptyList(), Collections.emptyList(), -1, null, null, null, "", null, null, null, false, null, false);
        Activity details = Robolectric.buildActivity(StopDetailsActivity.class,
                new Intent(app, StopDetailsActivity.class).putExtra("item", stop)).setup().get();
        // isShown requires the button to be visible, not just present, before it is clicked.
        waitFor("park and ride button", () -> details.findViewById(R.id.parkAndRideButton).isShown());
        // Clearing first ensures the Intent read next comes from this click.
        shadowOf(details).clearNextStartedActivities();
        details.findViewById(R.id.parkAndRideButton).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ParkAndRideActivity.class, intent).setup().get();
        waitFor("facility", () -> text(activity, R.id.description).equals("P+R Olympic Park"));
        return activity;
    }

    @Test
    public void stopDetailsOpensFacilityWithFreePlacesMarkerAndDistance() {
        Activity activity = openFromStopDetails();
        assertEquals("124", text(activity, R.id.availablePlaces));
        assertEquals("300", text(activity, R.id.places));
        assertEquals("12", text(activity, R.id.availableEvPlaces));
        assertEquals("Open 24 hours", text(activity, R.id.openingsHours));
        assertEquals("EUR 1 per 24 hours when you travel on by tram", text(activity, R.id.tariff));
        assertEquals("4 km", text(activity, R.id.distance)); // device in the centre, the stop 4.1 km away

        // getMapAsync's callback fills the one-element array; the test reads it at once, relying
        // on the callback having already run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mapContainer))
                .getMapAsync(m -> map[0] = m);
        assertTrue(map[0].getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(52.344, 4.856))));
        // Both the stop's position and a second, nearby position must carry a marker.
        assertTrue(map[0].getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(52.3446, 4.8548))));
    }

    @Test
    public void distanceUnderOneKilometreInMetres() {
        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(52.3485);
        near.setLongitude(4.856);
        // setTime gives the simulated fix a current timestamp.
        near.setTime(System.currentTimeMillis());
        // The fix is set before the screen opens so the distance is computed from it instead of
        // from the default position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(near);
        String distance = text(openFromStopDetails(), R.id.distance); // about 500 m
        // The pattern accepts 400 to 599 m, allowing for rounding around the expected 500, and
        // checks that the unit switches to metres below one kilometre.
        assertTrue(distance, distance.matches("[45]\\d\\d m"));
    }

    /** The nearest place within reach, or null when none is. */
    @Test
    public void viewModelGivesNearestFacilityOrNull() {
        ParkAndRideViewModel viewModel = new ParkAndRideViewModel();
        ParkAndRideInfo[] found = new ParkAndRideInfo[2];
        // Each callback writes its own slot so the two asynchronous answers cannot overwrite each
        // other; answered tells a null answer apart from no answer yet.
        boolean[] answered = new boolean[2];
        viewModel.getParkInfoFor(new LatLng(52.3467, 4.9175), info -> { found[0] = info; answered[0] = true; return kotlin.Unit.INSTANCE; });
        viewModel.getParkInfoFor(new LatLng(52.3789, 4.9003), info -> { found[1] = info; answered[1] = true; return kotlin.Unit.INSTANCE; });
        waitFor("answers", () -> answered[0] && answered[1]);
        assertEquals("P+R Amstel Station", found[0].getName());
        // The second point gets null: no facility lies within the view model's reach of it.
        assertNull(found[1]);
    }
}
