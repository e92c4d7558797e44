/*
 * Tests the saved-routes repository in three ways: syncing favourites with a logged-in account
 * through the web service, the equality of RouteInfo, and what a refused sync does. The account
 * side is checked by calling the web service directly with the stored token, not through the
 * repository.
 */
package nl.selvoto.travelguide.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kotlin.Unit;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.model.newapi.ump.UmpFavorite;
import nl.selvoto.travelguide.repositories.SavedRoutesRepository.RouteInfo;
import nl.selvoto.travelguide.stop.StopDetailsActivity;
import nl.selvoto.travelguide.stop.StopDetailsActivityTest;

public class SavedRoutesRepositoryTest extends AppTestBase {

    /**
     * The preference key that holds the account's access token, read by accountFavourites and
     * cleared by a refused sync.
     */
    private static final String ACCESS_TOKEN = "pref_ump_access_token";

    private SavedRoutesRepository repository() {
        return TravelguideApplication.daggerComponent.savedRoutesRepository();
    }

    /**
     * Fetches the account's favourites synchronously, using the stored token as a bearer token, so
     * the server side can be checked on its own.
     */
    private List<UmpFavorite> accountFavourites() {
        return TravelguideApplication.daggerComponent.webService()
                .umpGetFavorites("Bearer " + prefs().getString(ACCESS_TOKEN, null)).blockingGet().getData();
    }

    @Test
    public void favouriteLineIsAddedAndRemovedWithTheAccount() {
        // The login callback is ignored; the test waits on isLoggedIn instead.
        UmpKt.doEmailPasswordLogin("test@example.com", "secret", ok -> Unit.INSTANCE);
        waitFor("login", () -> Boolean.TRUE.equals(UmpKt.isLoggedIn().getValue()));
        StopDetailsActivity activity = StopDetailsActivityTest.lineAtStop("Spui");
        StopModel line = activity.getItem();
        SavedRoutesRepository repository = repository();

        // The star tap saves the line. The wait lasts until the account and the local list both
        // hold two entries and every local entry has a positive umpId.
        activity.findViewById(R.id.mnStar).performClick();
        waitFor("saved with the account", () -> accountFavourites().size() == 2
                && repository.getAll().size() == 2 && repository.getAll().stream().allMatch(r -> r.getUmpId() > 0));
        assertTrue(repository.contains("1006", line.getRouteId(), line.getDirection(), line.getLinePlanningsNumber(), null));
        // Stop 1002, with route -1 and null fields, is the favourite the account already had.
        // Finding it locally shows that the sync brought it in.
        assertTrue(repository.contains("1002", -1, null, null, null)); // the account's own favourite, synced

        // The second tap removes the line, and only the account's original favourite is left on
        // both sides.
        activity.findViewById(R.id.mnStar).performClick();
        waitFor("removed from the account", () -> accountFavourites().size() == 1 && repository.getAll().size() == 1);
        assertTrue(repository.contains("1002", -1, null, null, null));
    }

    @Test
    public void savedRouteIsKnownByStopRouteDirectionAndLineOnly() {
        // Equality uses only the first four values: stop, route, direction and line number. The
        // last two values, "CITY"/100 against null/-1, make no difference, while changing any of
        // the first four does.
        RouteInfo saved = new RouteInfo("1002", 2, "1", "2", "CITY", 100);
        assertEquals(saved, new RouteInfo("1002", 2, "1", "2", null, -1));
        assertNotEquals(saved, new RouteInfo("1002", 2, "0", "2", "CITY", 100));
        assertNotEquals(saved, new RouteInfo("1002", 2, "1", "5", "CITY", 100));
        assertNotEquals(saved, new RouteInfo("1002", -1, "1", "2", "CITY", 100));
        assertNotEquals(saved, new RouteInfo("1006", 2, "1", "2", "CITY", 100));

        SavedRoutesRepository repository = repository();
        // The second add equals the first, so only one entry is kept. Removal matches on the first
        // four values with a null fifth.
        repository.add("1002", 2, "1", "2", "CITY", 100);
        repository.add("1002", 2, "1", "2", null, 101);
        assertEquals(1, repository.getAll().size());
        repository.remove("1002", 2, "1", "2", null);
        assertTrue(repository.getAll().isEmpty());
    }

    @Test
    public void aRefusedSyncDropsTheListAndLogsOut() {
        // An unknown token together with one saved route whose umpId is 7, so the server refuses
        // the sync.
        prefs().edit().putString(ACCESS_TOKEN, "unknown-token")
                .putString("pref_saved_routes", "[{\"stopId\":\"1006\",\"umpId\":7}]").commit();
        UmpKt.isLoggedIn().setValue(true);
        Boolean[] synced = {null};
        repository().syncFavoritesFromUmp(s -> {
            synced[0] = s;
            return Unit.INSTANCE;
        });
        // The callback still reports true, but the list is emptied, the token is removed and the
        // user is logged out.
        waitFor("sync", () -> synced[0] != null && Boolean.FALSE.equals(UmpKt.isLoggedIn().getValue()));
        assertTrue(synced[0]);
        assertTrue(repository().getAll().isEmpty());
        assertNull(prefs().getString(ACCESS_TOKEN, null));
    }
}
