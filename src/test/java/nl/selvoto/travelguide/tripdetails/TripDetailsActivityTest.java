package nl.selvoto.travelguide.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.stop.StopDetailsActivity;
import nl.selvoto.travelguide.stop.StopDetailsActivityTest;

public class TripDetailsActivityTest extends AppTestBase {

    private static String stopName(RecyclerView list, int row) {
        return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(R.id.tripStopName)).getText().toString() : "";
    }

    @Test
    public void lineShowsItsStopsSwapsDirectionAndOpensAStop() {
        // tram 2 as the search screen opens it
        TripDetailsActivity activity = StopDetailsActivityTest.open(TripDetailsActivity.class, StopDetailsActivityTest.fromSearch("2", 0));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView destination = activity.findViewById(R.id.destination);
        waitFor("stops", () -> list.getChildCount() == 5 && stopName(list, 0).equals("Central Station"));
        assertEquals("Olympic Park", stopName(list, 4));
        assertEquals("To Olympic Park", destination.getText().toString());
        GoogleMap map = StopDetailsActivityTest.map(activity);
        waitFor("route and stops on the map", () -> !map.getPolylines().isEmpty() && map.getMarkers().size() == 5);
        Marker dam = map.getMarkers().stream().filter(m -> "Dam Square".equals(m.getTitle())).findFirst().get();
        map.performMarkerClick(dam);
        map.performInfoWindowClick(dam); // its popup
        assertEquals("1002", ((StopModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra(StopDetailsActivity.EXTRA_ITEM)).getStopId());

        activity.findViewById(R.id.swap_layout).performClick();
        waitFor("other direction", () -> stopName(list, 0).equals("Olympic Park"));
        assertEquals("To Central Station", destination.getText().toString());
        waitFor("its route on the map", () -> !map.getPolylines().isEmpty());

        StopModel stop = (StopModel) StopDetailsActivityTest.tapRow(activity, 2).getSerializableExtra(StopDetailsActivity.EXTRA_ITEM);
        assertEquals("1003", stop.getStopId());
        assertEquals("Leidse Square", stop.getName());
    }
}
