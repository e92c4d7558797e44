package nl.selvoto.travelguide.stop;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.selvoto.travelguide.model.newapi.Route;

@RunWith(RobolectricTestRunner.class)
public class StopDetailsAdapterTest {

    private static StopDetailsModel departure(String line, String headSign) {
        Route route = new Route(null, line, null, 0, null, null, null, null, null, null, null, null);
        return new StopDetailsModel("1002", "Dam Square", null, 0, 0, 0L, null, 0L, null, null, route, 0, "0", false,
                headSign, null, null, null, null);
    }

    /** Each row as line/headsign, "header" for a header row. */
    private static String rows(StopDetailsAdapter adapter) {
        return adapter.getItems().stream()
                .map(i -> i.getType() == 1 ? "header" : i.getStopDetailsModel().getRoute().getRouteShortName() + i.getStopDetailsModel().getHeadSign())
                .collect(Collectors.joining(" "));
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

        adapter.updateItems(deps, null, "1002");
        assertEquals("5a 2b 5c 2d", rows(adapter));
        assertEquals(4, adapter.getItemCount());
    }
}
