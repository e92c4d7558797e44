package nl.selvoto.travelguide.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AccountTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

public class NotificationSettingsTest extends AccountTestBase {

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J11: from the support tab; days, time window, planned delays and off are saved at the stand-in. */
    @Test
    public void savingSendsTheChosenSettingsToTheStandIn() throws Exception {
        login();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, launch).setup().get();
        tabs.findViewById(R.id.btnSeintje).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        NotificationsSettingsActivity screen = Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
        TextView start = screen.findViewById(R.id.notificationStartTime);
        waitFor("the new client's settings", () -> !start.getText().toString().startsWith("-"));

        tap(screen, R.id.monday);
        tap(screen, R.id.wednesday);
        tap(screen, R.id.plannedSetting);
        start.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen, R.id.notificationText);
        tap(screen, R.id.saveChanges);
        waitFor("saved", screen::isFinishing);

        JsonObject client = umpGet("notifications/clients/" + prefs().getInt("pref_notification_client_id", -1)).getAsJsonObject("data");
        List<String> active = new ArrayList<>();
        for (JsonElement e : client.getAsJsonArray("notificationSchedules")) {
            JsonObject day = e.getAsJsonObject();
            if (day.get("active").getAsBoolean()) active.add(day.get("dayOfWeek").getAsString());
            assertEquals("08:30:00", day.get("startTime").getAsString());
        }
        assertEquals(List.of("Monday", "Wednesday"), active);
        assertFalse(client.get("ovExpectedDelays").getAsBoolean());
        assertFalse(client.get("active").getAsBoolean());
    }
}
