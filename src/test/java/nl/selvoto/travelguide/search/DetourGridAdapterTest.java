/*
 * Tests DetourGridAdapter's section layout for a grid five cells wide, from the items the adapter
 * exposes. A header counts as one cell, and padding cells fill each section up to whole rows.
 */
package nl.selvoto.travelguide.search;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detours grid: one header per transport type, each line once, every section padded to whole rows. */
@RunWith(RobolectricTestRunner.class)
public class DetourGridAdapterTest {

    /**
     * Makes one DetourItem for each given number, all of one route type. The number is used as the
     * line number, and every other field is fixed.
     */
    private static List<DetourItem> lines(int routeType, String... numbers) {
        List<DetourItem> items = new ArrayList<>();
        for (String number : numbers) {
            items.add(new DetourItem(1, number, 0, null, null, number, 1, routeType, "CITY", number, false, null));
        }
        return items;
    }

    /**
     * Renders the items as text: a type-0 header appears as its route type in brackets, a type-2
     * padding cell as "_", and anything else as its line number.
     */
    private static String layout(DetourGridAdapter adapter) {
        return adapter.getItems().stream()
                .map(i -> i.getType() == 0 ? "[" + i.getRouteType() + "]" : i.getType() == 2 ? "_" : i.getLineNumber())
                .collect(Collectors.joining(" "));
    }

    @Test
    public void sectionsAreDeduplicatedPaddedAndOrdered() {
        // The 5 is the row width that the expected layout is built on.
        DetourGridAdapter adapter = new DetourGridAdapter(RuntimeEnvironment.getApplication(), 5, false, null, (i, p) -> Unit.INSTANCE);
        // The duplicate 22 is kept once, so the bus section is its header plus five lines, six
        // cells, padded with four to make ten.
        adapter.updateBusDetours(lines(3, "22", "22", "24", "26", "28", "30"));
        adapter.updateTramDetours(lines(0, "2", "5", "2"));
        adapter.updateSubwayDetours(lines(1, "51", "52", "53", "54"));
        adapter.updateFerryDetours(lines(4));
        // rows of 5: subway, tram, bus (ferry has no lines)
        assertEquals("[1] 51 52 53 54 [0] 2 5 _ _ [3] 22 24 26 28 30 _ _ _ _", layout(adapter));

        // Emptying the tram section also removes its header.
        adapter.updateTramDetours(lines(0));
        assertEquals("[1] 51 52 53 54 [3] 22 24 26 28 30 _ _ _ _", layout(adapter));
    }
}
