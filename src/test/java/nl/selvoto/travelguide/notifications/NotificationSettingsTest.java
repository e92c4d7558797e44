/*
 * Tests the notification settings screen and NotificationRepository against the account backend.
 * Screens are built under Robolectric and driven by clicks, with the main looper idled after each.
 * The stored client or the favourite lines are then fetched back with umpGet to check what reached
 * the backend. The client id lives in the pref_notification_client_id preference, which saving
 * reads and may replace when the backend no longer knows it. Every test but the last logs in
 * first.
 */
package nl.selvoto.travelguide.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AccountTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.search.DetourGridAdapter;
import nl.selvoto.travelguide.search.DetourItem;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

public class NotificationSettingsTest extends AccountTestBase {

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationsSettingsActivity open() {
        // Built from an explicit Intent with no extras, unlike the route through the support tab.
        return Robolectric.buildActivity(NotificationsSettingsActivity.class, new Intent(app, NotificationsSettingsActivity.class)).setup().get();
    }

    /** J11: from the support tab; days, time window, planned delays and off are saved at the stand-in. */
    @Test
    public void savingSendsTheChosenSettingsToTheStandIn() {
        login();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, launch).setup().get();
        // The btnSeintje button starts the settings activity; its Intent is replayed rather than
        // followed.
        tabs.findViewById(R.id.btnSeintje).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        NotificationsSettingsActivity screen = Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
        TextView start = screen.findViewById(R.id.notificationStartTime);
        // The start time begins with "-" until the client's settings have loaded.
        waitFor("the new client's settings", () -> !start.getText().toString().startsWith("-"));
        // the header placeholder leaves the days, the time window and the first lines on the first screen
        RecyclerView lines = screen.findViewById(R.id.detoursRecyclerView);
        waitFor("the lines", () -> lines.getChildCount() > 0);
        Rect shown = new Rect();
        // The first row counts as fully on screen only when its visible rect is exactly as tall as
        // the row itself.
        assertTrue(lines.getChildAt(0).getGlobalVisibleRect(shown) && shown.height() == lines.getChildAt(0).getHeight());

        // Monday and Wednesday are switched on and planned delays toggled; the stored client must
        // then show exactly those two days active and ovExpectedDelays false.
        tap(screen, R.id.monday);
        tap(screen, R.id.wednesday);
        tap(screen, R.id.plannedSetting);
        start.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:30 is saved as "08:30:00" on every schedule day, active or not, as the loop below
        // checks.
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping notificationText switches notifications off, which the stored client's active
        // false confirms.
        tap(screen, R.id.notificationText);
        tap(screen, R.id.saveChanges);
        // The screen finishing is the sign that the save completed.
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

    @Test
    public void savingToAnUnknownClientCreatesItAgain() {
        login();
        // An id the backend does not know, so saveChanges has to create a new client.
        prefs().edit().putInt("pref_notification_client_id", 999).commit();
        // The callback writes its answer here; null means no answer yet.
        AtomicReference<Boolean> saved = new AtomicReference<>();
        TravelguideApplication.daggerComponent.notificationRepository().saveChanges(ok -> {
            saved.set(ok);
            return Unit.INSTANCE;
        });
        waitFor("saved", () -> saved.get() != null);
        assertTrue(saved.get());
        int id = prefs().getInt("pref_notification_client_id", -1);
        assertNotEquals(999, id);
        // The new id must both replace 999 in the preferences and exist on the backend.
        assertEquals(id, umpGet("notifications/clients/" + id).getAsJsonObject("data").get("notificationClientId").getAsInt());
    }

    /**
     * The active flag of the favourite line with that planning number, or null when the backend
     * lists no such line.
     */
    private Boolean lineActive(String linePlanningsNumber) {
        for (JsonElement e : umpGet("notifications/favorite-lines").getAsJsonArray("data")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("linePlanningsNumber").getAsString().equals(linePlanningsNumber)) return line.get("active").getAsBoolean();
        }
        return null;
    }

    /** Taps a grid cell once the grid is laid out again (a frame later) after its last change. */
    private static void click(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition returns null before that layout, so the click would
        // throw without the idle.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A line cell switches that line; a transport type's icon switches all its lines (all on: all off). */
    @Test
    public void lineNotificationsPerLineAndPerTransportType() {
        login();
        NotificationsSettingsActivity screen = open();
        RecyclerView grid = screen.findViewById(R.id.detoursRecyclerView);
        DetourGridAdapter adapter = (DetourGridAdapter) grid.getAdapter();
        waitFor("the lines", () -> adapter.getItemCount() > 0);
        // Both indexes stay -1 if no item matches, and the clicks below then fail.
        int line5 = -1, tramHeader = -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            DetourItem item = adapter.getItems().get(i);
            if (item.getType() == 1 && item.getLinePlanningsNumber().equals("5")) line5 = i;
            if (item.getType() == 0 && item.getRouteType() == 0) tramHeader = i;
        }
        assertEquals(null, lineActive("5"));
        click(grid, line5);
        // An effectively final copy of the index for use in the lambda.
        int cell = line5;
        // The wait also requires the cell to be back to VIEW_TYPE_ITEM, so the grid has redrawn it
        // after the change.
        waitFor("line 5 on", () -> Boolean.TRUE.equals(lineActive("5")) && adapter.getItemViewType(cell) == DetourGridAdapter.VIEW_TYPE_ITEM);
        assertTrue(adapter.getItems().get(line5).getEnabled());

        click(grid, tramHeader);
        waitFor("tram off", () -> Boolean.FALSE.equals(lineActive("5")) && Boolean.FALSE.equals(lineActive("2")));
    }

    @Test
    public void leavingWithChangesAsksBeforeDiscarding() {
        NotificationsSettingsActivity unchanged = open();
        // With nothing changed, navigating up finishes at once.
        unchanged.onSupportNavigateUp();
        assertTrue(unchanged.isFinishing());

        NotificationsSettingsActivity changed = open();
        tap(changed, R.id.monday);
        changed.onSupportNavigateUp();
        // A change makes up-navigation ask first; the screen finishes only after the dialog's
        // positive button is clicked.
        assertFalse(changed.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed.isFinishing());
    }
}
