/*
 * Opens the main screen, switches to its fourth tab and works through the support fragment found
 * there. Each link is tapped by its visible text through tap, and the intent it starts is read
 * from the shadow's record, in the order the taps happened. The feedback form is then filled in,
 * and Send must build a mail intent from the fields. Back is pressed twice: the first press only
 * closes the form, and the second finishes the activity.
 */
package nl.selvoto.travelguide.app.customersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.notifications.NotificationsSettingsActivity;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

/** J15: the support tab from the launcher: its links, the feedback form that opens the mail app, back. */
public class SupportTabTest extends AppTestBase {

    @Test
    public void linksOpenTheirPagesAndTheFeedbackFormOpensTheMailApp() {
        TabbedActivity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
        // Runs the posted fragment transaction, so the support fragment and its view exist before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View support = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GvbSupportFragment).findFirst().get().requireView();
        ShadowActivity started = shadowOf(activity);
        // The year is taken from the calendar at run time, so the footer check holds in any year.
        assertFalse(texts(support, "© " + Calendar.getInstance().get(Calendar.YEAR) + " Travelguide, version 4.8.0 (774)").isEmpty());

        String[][] links = {{"Complaint", "https://www.backend.example/complaint"}, {"Maps", "https://www.backend.example/maps"},
                {"Fine", "https://www.backend.example/fine"}, {"Money back", "https://www.backend.example/money-back"},
                {"WhatsApp", "https://api.whatsapp.com/send?phone=31600000000"}};
        // getNextStartedActivity removes each intent as it reads it, so every tap must start
        // exactly one intent; a link that starts none or two shifts all later checks. link[0] is
        // the failure message, which names the link.
        for (String[] link : links) {
            tap(support, link[0]);
            Intent intent = started.getNextStartedActivity();
            assertEquals(link[0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        tap(support, "Notifications");
        // Notifications opens an activity of the app by its class, not a URL.
        assertEquals(NotificationsSettingsActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        tap(support, "Feedback");
        View form = support.findViewById(R.id.flFragmentWrapper);
        // isShown is true only when the view and all its ancestors are visible, so it proves that
        // the wrapper holding the form is on screen.
        assertTrue(form.isShown());
        form.findViewById(R.id.radioWoman).performClick();
        ((EditText) form.findViewById(R.id.etxtFirstName)).setText("Anna");
        ((EditText) form.findViewById(R.id.etxtNameInserts)).setText("van");
        ((EditText) form.findViewById(R.id.etxtSurname)).setText("Dijk");
        ((EditText) form.findViewById(R.id.etxtEmail)).setText("anna@mail.example");
        ((EditText) form.findViewById(R.id.etxtMessage)).setText("Tram 2 was late.");
        form.findViewById(R.id.btnSend).performClick();
        Intent mail = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto: URI, the scheme-specific part is the bare address.
        assertEquals("support@transit.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // startsWith leaves free whatever follows the message and its blank line. The body is
        // passed as the failure message, so a mismatch prints what was built.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Sex: woman\nFirst name: Anna\nInserts: van\nSurname: Dijk\nE-mail: anna@mail.example\n\nTram 2 was late.\n\n"));

        activity.onBackPressed(); // closes the form first
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShown());
        // The first back press was used up by the form, so the activity must still be running.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes the first view whose text matches, then climbs to the nearest clickable ancestor,
     * because the label itself is often not the click target. Idling afterwards lets the started
     * intent or fragment change land before the caller checks it. If no clickable view is found,
     * the climb casts the decor view's parent, which is not a View, and throws.
     */
    private static void tap(View root, String title) {
        View view = texts(root, title).get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
