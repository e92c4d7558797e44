/*
 * Sets each test up against a fresh BackendServer and the Robolectric application. The API base
 * points at that server, onboarding is marked done and the login flag is reset. Location
 * permissions are granted and a location fix is simulated. Subclasses drive screens, then use
 * waitFor to run the main looper until background answers arrive, and texts or shows to find
 * visible text. The server is stopped after every test.
 */
package nl.selvoto.travelguide;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import nl.selvoto.travelguide.data.TravelguideConfig;
import nl.selvoto.travelguide.repositories.UmpKt;

/**
 * The app as it joins itself (manifest, TravelguideApplication, the real component) against the
 * backend stand-in on a free port; onboarding finished, location granted, the device in the city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public abstract class AppTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() {
        // Port 0 lets the server take any free port, which is why the API base is read back from
        // the server.
        server = BackendServer.start(0);
        TravelguideConfig.getInstance().setApiBase(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the flag is in place before any activity reads it.
        prefs().edit().putBoolean("onboarding_finished", true).commit();
        UmpKt.isLoggedIn().setValue(false); // kept in a static across the tests of one sandbox
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.3731);
        location.setLongitude(4.8922);
        // The fix carries the current time instead of 0.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Runs the main looper until the condition holds (answers come from other threads), else fails. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is ten seconds; on a timeout, fail throws an AssertionError and ends the
        // test.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the callbacks that background threads posted to the main looper,
            // and only then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The 50 ms pause lets the other threads work between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown text views under root whose text contains the given text. */
    protected static List<TextView> texts(View root, String contains) {
        List<TextView> found = new ArrayList<>();
        collect(root, contains, found);
        return found;
    }

    /**
     * Searches the whole window, starting from its decor view.
     */
    protected static boolean shows(Activity activity, String contains) {
        return !texts(activity.getWindow().getDecorView(), contains).isEmpty();
    }

    private static void collect(View view, String contains, List<TextView> found) {
        // A hidden view prunes its whole subtree, so text inside a gone or invisible group is
        // never found; an empty contains string matches every shown TextView.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(contains)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), contains, found);
            }
        }
    }
}
