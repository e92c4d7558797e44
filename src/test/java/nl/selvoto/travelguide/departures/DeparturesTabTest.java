/*
 * Launches the main screen through the package's launcher intent and checks the departures tab.
 * One test logs in, then checks the headline, the saved and nearby stops with their warning dots,
 * the weather and bikes rows after a refresh, removal of the saved stop by a long press, taps that
 * open stop details and the bike map, and that the list can scroll clear of the search button. The
 * other test starts without location permission and checks the row that requests it.
 */
package nl.selvoto.travelguide.departures;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.ListRow;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.bike.BikeLocationActivity;
import nl.selvoto.travelguide.repositories.UmpKt;
import nl.selvoto.travelguide.stop.StopDetailsActivity;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

/** J2: the departures tab of the main screen. */
public class DeparturesTabTest extends AppTestBase {

    @Test
    public void savedAndNearbyStopsWithDepartures_longPressRemovesSaved_tapOpensStopAndBikes() {
        // The login callback runs asynchronously, so its result is kept for waitFor to poll.
        AtomicBoolean loggedIn = new AtomicBoolean();
        UmpKt.doEmailPasswordLogin("test@example.com", "secret", ok -> { loggedIn.set(ok); return Unit.INSTANCE; });
        waitFor("login", loggedIn::get); // the account's favourite: the stop Dam Square

        Activity main = launch();
        View screen = main.getWindow().getDecorView();
        // Dam Square appears twice, once as the saved stop and once as a stop near the device.
        waitFor("headline, saved Dam Square and the stops near the device", () -> shows(main, "New night network")
                && shows(main, "Saved") && texts(screen, "Dam Square").size() == 2 && shows(main, "Spui"));
        // The Spui row fills its text1 view.
        assertFalse(((TextView) ListRow.of(screen, "Spui", 0).findViewById(android.R.id.text1)).getText().toString().isEmpty());
        // only a stop with a disrupted line (Dam Square: tram 2) carries the warning dot; the headline its chevron
        assertFalse(ListRow.of(screen, "Spui", 0).findViewById(R.id.stopWarning).isShown());
        assertTrue(ListRow.of(screen, "Dam Square", 1).findViewById(R.id.stopWarning).isShown());
        assertTrue(ListRow.of(screen, "New night network", 0).findViewById(R.id.chevron).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the tab's next refresh
        waitFor("weather and nearby bikes", () -> shows(main, "Dry for the next hours") && shows(main, "Bicycles"));

        // Index 0 is the Dam Square row in the saved section, which the long press removes.
        ListRow.of(screen, "Dam Square", 0).performLongClick();
        // A load started before the press may still answer with the stop; the tab's next refresh has the last word.
        waitFor("the saved stop removed", () -> {
            if (!shows(main, "Saved") && texts(screen, "Dam Square").size() == 1) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return false;
        });

        // After the removal only the nearby Dam Square row is left.
        ListRow.of(screen, "Dam Square", 0).performClick();
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailsActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("1002", ((StopModel) stop.getSerializableExtra(StopDetailsActivity.EXTRA_ITEM)).getStopId());
        ListRow.of(screen, "Bicycles", 0).performClick();
        assertEquals(BikeLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = (RecyclerView) ListRow.of(screen, "Bicycles", 0).getParent();
        list.scrollBy(0, 100_000); // the list's end clears the search button
        shadowOf(Looper.getMainLooper()).idle();
        // Window coordinates: the bottom of the last visible row must not go below the top of the
        // search button.
        int[] last = new int[2], button = new int[2];
        list.getChildAt(list.getChildCount() - 1).getLocationInWindow(last);
        main.findViewById(R.id.fabSearch).getLocationInWindow(button);
        assertTrue(last[1] + list.getChildAt(list.getChildCount() - 1).getHeight() <= button[1]);
    }

    @Test
    public void withoutPermissionARowAsksForTheLocation() {
        // Denying both permissions before launch makes the tab show the request row instead of
        // stops.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Activity main = launch();
        String ask = "Allow Travelguide to use your location";
        waitFor("the permission row", () -> shows(main, ask));
        assertFalse(shows(main, "Dam Square"));

        ListRow.of(main.getWindow().getDecorView(), ask, 0).performClick();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The fine location permission is asked for first.
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Granting in the shadow first makes later permission checks agree with the granted result
        // delivered next.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length] /* all PERMISSION_GRANTED */);
        waitFor("the stops near the device", () -> shows(main, "Dam Square") && !shows(main, ask));
    }

    /**
     * Starting from the launcher intent tests the manifest's launcher entry, not just the
     * TabbedActivity class.
     */
    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(TabbedActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }
}
