/*
 * Drives TripDetailsActivity through Robolectric, opened for tram 2 as the search screen opens it,
 * using helpers of StopDetailsActivityTest. It checks the stop list, the destination header, the
 * map's polylines and markers, and the swap to the other direction. It also checks the bounds
 * returned by GoogleMapFragment.addGeoJsonLayer and the StopModel sent when a marker popup or a
 * stop row is tapped. stopName returns an empty string while the requested row is not yet laid
 * out, so the waits can poll it without an index error.
 */
package nl.selvoto.travelguide.tripdetails;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.stop.StopDetailsActivity;
import nl.selvoto.travelguide.stop.StopDetailsActivityTest;
import nl.selvoto.travelguide.ui.fragment.GoogleMapFragment;

public class TripDetailsActivityTest extends AppTestBase {

    private static String stopName(RecyclerView list, int row) {
        return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(R.id.tripStopName)).getText().toString() : "";
    }

    @Test
    public void lineShowsItsStopsSwapsDirectionAndOpensAStop() throws Exception {
        // tram 2 as the search screen opens it
        TripDetailsActivity activity = StopDetailsActivityTest.open(TripDetailsActivity.class, StopDetailsActivityTest.fromSearch("2", 0));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView destination = activity.findViewById(R.id.destination);
        // Both the row count of five and Central Station in the first row must hold, so the list
        // is complete and starts at the first stop of this direction.
        waitFor("stops", () -> list.getChildCount() == 5 && stopName(list, 0).equals("Central Station"));
        assertEquals("Olympic Park", stopName(list, 4));
        assertEquals("To Olympic Park", destination.getText().toString());
        GoogleMap map = StopDetailsActivityTest.map(activity);
        waitFor("route and stops on the map", () -> !map.getPolylines().isEmpty() && map.getMarkers().size() == 5);
        Marker dam = map.getMarkers().stream().filter(m -> "Dam Square".equals(m.getTitle())).findFirst().get();
        // The marker click opens its info window. The info window click then starts
        // StopDetailsActivity, and the test reads the stop id back from EXTRA_ITEM.
        map.performMarkerClick(dam);
        map.performInfoWindowClick(dam); // its popup
        assertEquals("1002", ((StopModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra(StopDetailsActivity.EXTRA_ITEM)).getStopId());

        Thread.sleep(500); // every answer for this direction in
        shadowOf(getMainLooper()).idle();
        // The sleep and looper idle before the swap let pending work for the first direction run,
        // so the swap starts from a settled screen.
        activity.findViewById(R.id.swap_layout).performClick();
        waitFor("other direction", () -> stopName(list, 0).equals("Olympic Park"));
        assertEquals("To Central Station", destination.getText().toString());
        // After every answer for the new direction is in, exactly one polyline must remain. The
        // route is therefore not drawn twice and not stacked on the old one.
        waitFor("its route on the map", () -> !map.getPolylines().isEmpty());
        Thread.sleep(500); // every answer for it in
        shadowOf(getMainLooper()).idle();
        assertEquals(1, map.getPolylines().size()); // drawn once

        // GeoJSON objects of which a later one has no line: the bounds of the lines
        GoogleMapFragment fragment = (GoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        // Only the LineString counts toward the bounds, so the northeast latitude is 52.38, the
        // larger of its two latitudes. Had the Point counted, it would have raised the latitude to
        // 52.4.
        LatLngBounds bounds = fragment.addGeoJsonLayer(Arrays.asList(new JSONObject("{type: LineString, coordinates: [[4.9, 52.37], [4.91, 52.38]]}"),
                new JSONObject("{type: Point, coordinates: [4.95, 52.4]}")), 0);
        assertEquals(52.38, bounds.northeast.latitude, 1e-9);

        // tapRow taps the row at index 2 and returns the started intent. In the swapped direction,
        // starting from Olympic Park, that row is Leidse Square with id 1003.
        StopModel stop = (StopModel) StopDetailsActivityTest.tapRow(activity, 2).getSerializableExtra(StopDetailsActivity.EXTRA_ITEM);
        assertEquals("1003", stop.getStopId());
        assertEquals("Leidse Square", stop.getName());
    }
}
