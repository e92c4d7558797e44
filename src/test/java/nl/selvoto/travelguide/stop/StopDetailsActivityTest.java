/*
 * Tests the stop screen and the one-line-at-stop screen, which are both StopDetailsActivity but
 * opened with different items. It also offers static helpers that other tests reuse. These helpers
 * reach a screen the way a user does: search, tap a row, and build the next activity from the
 * recorded intent. The tests cover the map markers, the detour alert, bikes, park and ride, web
 * tickets, login prompts, and the ten-second refresh, driven by a TestScheduler.
 */
package nl.selvoto.travelguide.stop;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import io.reactivex.plugins.RxJavaPlugins;

import kotlin.Unit;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.detours.DetoursAdapter;
import nl.selvoto.travelguide.info.ParkAndRideActivity;
import nl.selvoto.travelguide.repositories.UmpKt;
import nl.selvoto.travelguide.search.SearchActivity;
import nl.selvoto.travelguide.tripdetails.TripDetailsActivity;
import nl.selvoto.travelguide.ui.activity.ProfileActivity;

public class StopDetailsActivityTest extends AppTestBase {

    /** Types the query into the search screen, taps result row `row` and gives the intent that tap starts. */
    public static Intent fromSearch(String query, int row) {
        // Builds the search screen without an intent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.searchView)).setText(query);
        // the results, not the recent stops shown before them (the search field holds the query too)
        waitFor("results for " + query, () -> texts(search.getWindow().getDecorView(), query).size() > 1);
        return tapRow(search, row);
    }

    /** Taps row `row` of the screen's list once it is shown and gives the intent that tap starts. */
    public static Intent tapRow(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows exist as children only after the adapter is filled and laid out, so this waits for
        // that.
        waitFor("row " + row, () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // Idles the main looper so that work posted by the click runs before the started intent is
        // read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected class before building the activity through its
     * full lifecycle, so a tap that led elsewhere fails with a clear message.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stop-line screen (one line at a stop): the stop found by search, its first departure tapped. */
    public static StopDetailsActivity lineAtStop(String stopName) {
        // The first result opens the stop screen, and its first departure opens the same class
        // again, now for a single line.
        StopDetailsActivity stop = open(StopDetailsActivity.class, fromSearch(stopName, 0));
        return open(StopDetailsActivity.class, tapRow(stop, 0));
    }

    /**
     * The not-null check right after getMapAsync requires that the callback has already run by
     * then.
     */
    public static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        waitFor("map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer) != null);
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        assertNotNull(map[0]);
        return map[0];
    }

    @Test
    public void stopShowsDeparturesMapAlertsBikesAndOpensOneLine() {
        StopDetailsActivity activity = open(StopDetailsActivity.class, fromSearch("Dam", 0));
        assertEquals("Dam Square", activity.getTitle().toString());
        GoogleMap map = map(activity);
        // stop marker with its lines, then the vehicles of the listed departures
        waitFor("vehicles", () -> map.getMarkers().size() > 1);
        Marker stop = map.getMarkers().stream().filter(m -> "Dam Square".equals(m.getTitle())).findFirst().get();
        assertEquals("Lines: 2, 5", stop.getSnippet());
        waitFor("route lines", () -> !map.getPolylines().isEmpty());
        assertTrue(shows(activity, "1 detour on this stop"));
        // The detour screen may start later, so the wait assigns the next started intent on each
        // try until one appears.
        activity.findViewById(R.id.alert).performClick();
        Intent[] detour = new Intent[1];
        waitFor("the stop's detour", () -> (detour[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("Tram 2: diversion at Leidse Square", ((DetoursAdapter.Item) detour[0].getSerializableExtra("item")).getHeader());
        StopDetailsActivity spui = open(StopDetailsActivity.class, fromSearch("Spui", 0));
        waitFor("its departures", () -> ((RecyclerView) spui.findViewById(R.id.recyclerView)).getChildCount() > 0);
        // Spui has no detour, so once its departures are shown, its alert stays hidden.
        assertFalse(spui.findViewById(R.id.alert).isShown());
        waitFor("bikes", () -> activity.findViewById(R.id.bikeLayout).isShown());

        // The first departure opens the one-line screen for stop 1002, with a direction and the
        // line marked as selected.
        StopModel line = (StopModel) tapRow(activity, 0).getSerializableExtra(StopDetailsActivity.EXTRA_ITEM);
        assertEquals("1002", line.getStopId());
        assertNotNull(line.getDirection());
        assertTrue(line.getLineSelected());
    }

    @Test
    public void oneLineAtStopListsOnlyItsDeparturesAndOpensTheTrip() {
        StopDetailsActivity activity = lineAtStop("Dam");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor("departures", () -> list.getChildCount() > 0);
        // Every row shows the selected line's head sign, so only that line's departures are
        // listed.
        String direction = "To " + activity.getItem().getHeadSign();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(direction, ((TextView) list.getChildAt(i).findViewById(R.id.txtvDirection)).getText().toString());
        }
        waitFor("web ticket", () -> activity.findViewById(R.id.webTicketButton).isShown());
        activity.findViewById(R.id.webTicketButton).performClick();
        assertEquals("https://tickets.backend.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // A departure on the one-line screen opens its trip on the same route, with an operation
        // date and a realtime trip id.
        StopDetailsModel trip = (StopDetailsModel) tapRow(activity, 0).getSerializableExtra(TripDetailsActivity.EXTRA_ITEM);
        assertEquals(activity.getItem().getRouteId(), trip.getRouteId());
        assertNotNull(trip.getOperationDate());
        assertNotNull(trip.getRealtimeTripId());
    }

    @Test
    public void favouriteAndLineNotificationsAskToLogInWhenLoggedOut() {
        StopDetailsActivity activity = lineAtStop("Dam");
        // While logged out, both the star and the notifications ask the user to log in. The
        // positive button opens ProfileActivity, nothing is saved, and the star stays unchecked.
        for (int item : new int[]{R.id.mnStar, R.id.notifications}) {
            activity.findViewById(item).performClick();
            shadowOf(getMainLooper()).idle();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertFalse(texts(prompt.getWindow().getDecorView(), "Log in").isEmpty());
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(nl.selvoto.travelguide.TravelguideApplication.daggerComponent.savedRoutesRepository().getAll().isEmpty());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.mnStar).isChecked());
        // logged in from the prompt, one tap saves
        UmpKt.doEmailPasswordLogin("test@example.com", "secret", ok -> Unit.INSTANCE);
        waitFor("login", () -> Boolean.TRUE.equals(UmpKt.isLoggedIn().getValue()));
        // Once logged in, the route is saved straight after the tap, with no wait.
        activity.findViewById(R.id.mnStar).performClick();
        assertTrue(nl.selvoto.travelguide.TravelguideApplication.daggerComponent.savedRoutesRepository().containsRoute(activity.getItem().getRouteId()));
    }

    @Test
    public void parkAndRideNearTheStopOpensItsDetails() {
        // The Olympic stop has a park and ride nearby.
        StopDetailsActivity activity = open(StopDetailsActivity.class, fromSearch("Olympic", 0));
        waitFor("park and ride", () -> activity.findViewById(R.id.parkAndRideButton).isShown());
        activity.findViewById(R.id.parkAndRideButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkAndRideActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra("extra_lat_long"));
    }

    @Test
    public void departuresRefreshEveryTenSeconds() {
        // The intent is fetched before the scheduler is swapped, so the search runs on the real
        // schedulers.
        Intent intent = fromSearch("Dam", 0);
        TestScheduler clock = new TestScheduler();
        // Timed refreshes now run only when the test clock is advanced. The reset in finally gives
        // later tests their real schedulers back.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            StopDetailsActivity activity = Robolectric.buildActivity(StopDetailsActivity.class, intent).setup().get();
            AtomicInteger loads = new AtomicInteger();
            activity.getStopDetailsViewModel().getStops().observeForever(list -> loads.incrementAndGet());
            // Runs the tasks that are due at time zero, which gives the first load.
            clock.triggerActions();
            waitFor("first load", () -> loads.get() == 1);
            // Ten seconds on the clock give exactly one more load.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            waitFor("reload after 10 s", () -> loads.get() == 2);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
