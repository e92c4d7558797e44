/*
 * Tests StopDetailsAdapter's rows without any activity. Given a selected line, the adapter lists
 * that line's departures first, then a header row, then the rest. It also checks that a reused
 * view holder shows the direction of the departure it is bound to now, not the old one.
 */
package nl.selvoto.travelguide.stop;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.model.newapi.Route;

@RunWith(RobolectricTestRunner.class)
public class StopDetailsAdapterTest {

    /**
     * A departure at stop 1002 whose route has the given short name, with the given head sign; the
     * other values are fixed.
     */
    private static StopDetailsModel departure(String line, String headSign) {
        Route route = new Route(null, line, null, 0, null, null, null, null, null, null, null, null);
        return new StopDetailsModel("1002", "Dam Square", null, 0, 0, 0L, null, 0L, null, null, route, 0, "0", false,
                headSign, null, null, null, null);
    }

    /** Each row as line/headsign, "header" for a header row. */
    private static String rows(StopDetailsAdapter adapter) {
        // Renders each row as short name plus head sign, and a view-type-1 row as "header".
        return adapter.getItems().stream()
                .map(i -> i.getType() == 1 ? "header" : i.getStopDetailsModel().getRoute().getRouteShortName() + i.getStopDetailsModel().getHeadSign())
                .collect(Collectors.joining(" "));
    }

    /** A recycled row bound to a departure without a mode icon shows that departure's direction. */
    @Test
    public void aRecycledRowWithoutIconShowsItsOwnDirection() {
        StopDetailsAdapter adapter = new StopDetailsAdapter(m -> kotlin.Unit.INSTANCE);
        adapter.updateItems(Arrays.asList(departure("5", "a")), null, "1002");
        // The theme wrapper lets the row layout inflate with the app's theme; view type 0 is a
        // departure row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Travelguide)), 0);
        adapter.onBindViewHolder(holder, 0);
        // Unlike departure(), this one has no route and null in place of the 0, and its head sign
        // is "b". Rebinding the same holder must replace the text left from "a".
        StopDetailsModel noIcon = new StopDetailsModel("1002", "Dam Square", null, 0, null, 0L, null, 0L, null, null, null, 0, "0", false,
                "b", null, null, null, null);
        adapter.updateItems(Arrays.asList(noIcon), null, "1002");
        adapter.onBindViewHolder(holder, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.direction_to, "b"),
                ((TextView) holder.itemView.findViewById(R.id.txtvDirection)).getText().toString());
    }

    @Test
    public void selectedLineFirstInItsOrderThenHeaderThenTheRest() {
        List<StopDetailsModel> deps = Arrays.asList(departure("5", "a"), departure("2", "b"), departure("5", "c"), departure("2", "d"));
        StopDetailsAdapter adapter = new StopDetailsAdapter(m -> kotlin.Unit.INSTANCE);

        adapter.updateItems(deps, "2", "1002");
        assertEquals("2b 2d header 5a 5c", rows(adapter));
        assertEquals(1, adapter.getItemViewType(2));

        adapter.updateItems(deps, "7", "1002");
        assertEquals("5a 2b 5c 2d", rows(adapter));

        // With no selection the rows are the same, four in all, with no header.
        adapter.updateItems(deps, null, "1002");
        assertEquals("5a 2b 5c 2d", rows(adapter));
        assertEquals(4, adapter.getItemCount());
    }
}
