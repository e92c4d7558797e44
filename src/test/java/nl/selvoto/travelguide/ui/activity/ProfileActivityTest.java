/*
 * Exercises login and logout through ProfileActivity on AccountTestBase. The cases are: starting
 * from NotificationsSettingsActivity, opening the profile when already signed in, entering a wrong
 * password, and using the register, forgot-password and developer buttons, whose URLs are checked
 * against the base server URL. login fills the e-mail and password fields of a ProfileActivity
 * built from the given intent and clicks the login button. It returns the activity so a test can
 * watch it finish or show an error.
 */
package nl.selvoto.travelguide.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AccountTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.notifications.NotificationsSettingsActivity;
import nl.selvoto.travelguide.repositories.UmpKt;

public class ProfileActivityTest extends AccountTestBase {

    private ProfileActivity login(Intent intent, String password) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.etxtEmail)).setText("test@example.com");
        ((EditText) profile.findViewById(R.id.etxtPassword)).setText(password);
        profile.findViewById(R.id.btnLogin).performClick();
        return profile;
    }

    /** J12: the notification settings ask for a login; signing in there shows the account, logging out asks it again. */
    @Test
    public void loginFromTheNotificationSettingsAndLogout() {
        NotificationsSettingsActivity settings = Robolectric.buildActivity(NotificationsSettingsActivity.class,
                new Intent(app, NotificationsSettingsActivity.class)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loginRequiredLayout).getVisibility());
        settings.findViewById(R.id.btnLogin).performClick();

        // Building the profile from the very intent the settings screen started keeps the test on
        // the path a user takes.
        ProfileActivity profile = login(shadowOf(settings).getNextStartedActivity(), "secret");
        waitFor("login", profile::isFinishing);
        // After the profile finishes, the settings screen must swap its login-required layout for
        // the logout layout and show the account.
        waitFor("the account", () -> settings.findViewById(R.id.logoutLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.loginRequiredLayout).getVisibility());
        assertTrue(shows(settings, "CityTransit"));

        settings.findViewById(R.id.logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loginRequiredLayout).getVisibility());
        assertEquals(null, accessToken());
    }

    /** Signed in, the profile shows the account, and its logout signs out. */
    @Test
    public void signedInTheProfileShowsTheAccount() {
        // The no-argument login is the base class helper, not the private login taking an intent.
        // The profile is built only afterwards, so it starts signed in.
        login();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(profile.findViewById(R.id.rlLoggedIn).isShown());
        assertTrue(shows(profile, "test@example.com"));
        profile.findViewById(R.id.txtvLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out from the profile finishes the activity and leaves no access token.
        assertTrue(profile.isFinishing());
        assertEquals(null, accessToken());
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() {
        ProfileActivity profile = login(new Intent(app, ProfileActivity.class), "wrong");
        // A wrong password shows login_error_auth in a platform AlertDialog, keeps the profile
        // open and leaves isLoggedIn false.
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.login_error_auth), shadowOf(dialog).getMessage().toString());
        assertFalse(profile.isFinishing());
        assertFalse(UmpKt.isLoggedIn().getValue());
    }

    @Test
    public void registerForgotPasswordAndDeveloperLinks() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnRegister).performClick();
        // Register and forgot-password open the server base URL with ump/register and
        // ump/forgot-password appended. The developer screen opened from the profile shows the
        // same base URL after "API: ".
        assertEquals(server.baseUrl() + "ump/register", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.txtvForgotPassword).performClick();
        assertEquals(server.baseUrl() + "ump/forgot-password", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.btnDeveloper).performClick();
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(shows(developer, "API: " + server.baseUrl()));
    }
}
