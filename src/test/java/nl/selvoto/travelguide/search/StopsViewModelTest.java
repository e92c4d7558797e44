/*
 * Tests StopsViewModel in two parts. Detours are fetched and split into tram, subway, bus and
 * ferry lists, with a callback reporting success or failure. A search result is shared between
 * model instances, is kept when a later search fails, and is reset by onCleared. Stopping the
 * server is how each test forces the failure case.
 */
package nl.selvoto.travelguide.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.search.models.SearchResult;

/** Detours split by transport type; the shared search result: kept on failure, reset when the screen's model goes. */
public class StopsViewModelTest extends AppTestBase {

    private static String numbers(List<DetourItem> items) {
        // Joins the line numbers with commas, so a whole list can be compared in one assertion.
        return items.stream().map(DetourItem::getLineNumber).collect(Collectors.joining(","));
    }

    @Test
    public void detoursAreSplitByTransportType() {
        StopsViewModel vm = new StopsViewModel();
        AtomicReference<Boolean> done = new AtomicReference<>();
        vm.updateDetours(ok -> { done.set(ok); return Unit.INSTANCE; });
        waitFor("the detours", () -> done.get() != null);
        assertEquals(true, done.get());
        assertEquals("2,5", numbers(vm.getTramDetours().getValue()));
        assertEquals("51", numbers(vm.getSubwayDetours().getValue()));
        assertEquals("22", numbers(vm.getBusDetours().getValue()));
        assertEquals("F1", numbers(vm.getFerryDetours().getValue()));
        // The disruption value of a detour is carried through to its item.
        assertEquals("EXPECTED", vm.getTramDetours().getValue().get(0).getDisruption());

        // With the server stopped, the next fetch fails, and the callback receives false instead
        // of true.
        server.stop();
        done.set(null);
        vm.updateDetours(ok -> { done.set(ok); return Unit.INSTANCE; });
        waitFor("the failure", () -> done.get() != null);
        assertEquals(false, done.get());
    }

    @Test
    public void searchResultIsKeptOnFailureAndResetWhenCleared() {
        StopsViewModel vm = new StopsViewModel();
        vm.search("Square");
        waitFor("the result", () -> vm.getSearchResult().getValue() != null);
        SearchResult result = vm.getSearchResult().getValue();
        // A search for "Square" gives five stops and one route.
        assertEquals(5, result.getResults().getStops().size());
        assertEquals(1, result.getResults().getRoutes().size()); // Central Station - Museum Square

        server.stop();
        vm.search("Spui");
        waitFor("the failed search", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("error during search on query 'Spui'")));
        // The failed search is only logged, and the same result object stays in place.
        assertSame(result, vm.getSearchResult().getValue());
        vm.onCleared();
        // Drains the main looper, so the reset from onCleared is seen even if it is delivered
        // there. A new model then shows that the shared result is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new StopsViewModel().getSearchResult().getValue());
    }
}
