/*
 * Follows the first launch. With onboarding_finished removed and location denied, the launcher
 * TabbedActivity finishes at once and starts OnboardingActivity. There the welcome and location
 * pages are stepped through by their buttons, and the location permission is granted with its
 * result delivered by hand. Onboarding then starts the main TabbedActivity, which must show four
 * titled tabs, the search button and the sunset message. pageButton finds a page by its title text
 * and takes the button from that title's parent, because several pager pages can share one button
 * id.
 */
package nl.selvoto.travelguide.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.app.onboarding.OnboardingActivity;

/** J1: the launcher runs onboarding on first start, then shows the four tabs, search button and sunset message. */
public class TabbedActivityTest extends AppTestBase {

    @Test
    public void firstStartRunsOnboardingThenTheMainScreen() {
        // commit writes the removal synchronously, before the activity reads the flag.
        prefs().edit().remove("onboarding_finished").commit();
        // Denying location first means the permission still has to be asked for when onboarding
        // reaches the location page.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must resolve to TabbedActivity, so the test starts where a real launch
        // starts.
        assertEquals(TabbedActivity.class.getName(), launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(TabbedActivity.class, launch).setup().get();
        assertTrue(first.isFinishing());

        Intent toOnboarding = shadowOf(first).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), toOnboarding.getComponent().getClassName());
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class, toOnboarding).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.viewPager);
        pageButton(onboarding, "Welcome to Travelguide", R.id.button2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pageButton(onboarding, "Share your location", R.id.button2).performClick(); // Enable
        PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The grant is recorded in the shadow application before the result is delivered, so any
        // permission check the activity makes agrees with the result.
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length] /* all PERMISSION_GRANTED */);
        assertTrue(onboarding.isFinishing());
        // Finishing onboarding must store the flag, after which the TabbedActivity built from
        // onboarding's intent shows the main screen.
        assertTrue(prefs().getBoolean("onboarding_finished", false));

        Intent toMain = shadowOf(onboarding).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(TabbedActivity.class, toMain).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Departures", "Planner", "Detours", "Support"};
        assertEquals(titles.length, tabs.getTabCount());
        // Order matters: each title is compared with the tab at the same index.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertTrue(main.findViewById(R.id.fabSearch).isShown());
        // The sunset message on the main screen shows the stopped text, as ExitHandlerTest expects
        // for the current date.
        assertTrue(shows(main, "This app has stopped. Download the new app."));
    }

    /** The given button of the onboarding page with the given title. */
    private static View pageButton(Activity activity, String pageTitle, int id) {
        return ((View) texts(activity.getWindow().getDecorView(), pageTitle).get(0).getParent()).findViewById(id);
    }
}
