/*
 * Tests push handling in MessagingService and PushNotificationItem under Robolectric. A data
 * message is fed straight to onMessageReceived; the posted notification is then inspected, and its
 * content Intent is replayed into TabbedActivity to reach the alert and the link it opens. Token
 * refresh is checked against the account backend. onNewToken must write the device's instance id
 * into the stored notification client, or create a new client when the stored id is unknown. The
 * last test pins which payload types lead to the alert action.
 */
package nl.selvoto.travelguide.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AccountTestBase;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.model.newapi.notifications.SetNotification;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

public class MessagingServiceTest extends AccountTestBase {

    /** J14: a "message" push is a notification on its channel; opening it shows the alert, whose button opens the link. */
    @Test
    public void aMessageBecomesANotificationThatOpensTheAlert() {
        // The uri carries the link as its url query parameter, which the alert's positive button
        // later opens.
        Map<String, String> data = Map.of("type", "message", "title", "Tram 2", "message", "Tram 2 runs again.",
                "uri", "travelguide://alert?url=https://city.example/news");
        // The service is created but never started; onMessageReceived is called directly with a
        // message built for the arbitrary sender "x".
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The channel is looked up by the notification's channel id and its own id compared, so
        // the channel must actually be registered with the manager.
        assertEquals("message", manager.getNotificationChannel(notification.getChannelId()).getId());
        assertEquals("Tram 2", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The Intent saved behind the PendingIntent must resolve to TabbedActivity; building that
        // activity with it reproduces what tapping the notification does.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TabbedActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, open).setup().get();
        // Building TabbedActivity with that Intent is what shows the alert, so it is the latest
        // dialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tram 2 runs again.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work runs on the main looper, which is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://city.example/news", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewTokenSavesTheSettingsWithIt() {
        // A client with token "old" is created first and its id stored under the preference key
        // the app reads, so onNewToken has an existing client to update.
        login();
        int client = TravelguideApplication.daggerComponent.webService().createNotificationSettings("Bearer " + accessToken(),
                new SetNotification(List.of(), null, null, true, "old")).blockingGet().getData().getNotificationClientId();
        prefs().edit().putInt("pref_notification_client_id", client).commit();

        Robolectric.buildService(MessagingService.class).create().get().onNewToken("new");
        // The expected token is the instance id, not the string handed to onNewToken, so the saved
        // value must come from FirebaseInstanceId.
        String token = FirebaseInstanceId.getInstance().getId();
        waitFor("the settings saved with the token", () -> umpGet("notifications/clients/" + client)
                .getAsJsonObject("data").get("notificationToken").getAsString().equals(token));

        // a client the backend no longer knows: its fetch fails, the settings are saved as a new client
        TravelguideApplication.daggerComponent.notificationRepository().setNotificationClientId(client + 100);
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("newer");
        // A positive id different from client + 100 proves the unknown id was replaced by a newly
        // created client in the preferences.
        waitFor("a new client", () -> prefs().getInt("pref_notification_client_id", -1) > 0
                && prefs().getInt("pref_notification_client_id", -1) != client + 100);
        assertEquals(token, umpGet("notifications/clients/" + prefs().getInt("pref_notification_client_id", -1))
                .getAsJsonObject("data").get("notificationToken").getAsString());
    }

    @Test
    public void onlyTypeMessageOpensTheAlert() {
        // Only the "message" type gets the Message channel and an Intent whose action is
        // ACTION_ALERT.
        PushNotificationItem message = PushNotificationItem.Companion.createNotification(app, Map.of("type", "message"));
        assertEquals(PushNotificationChannel.Message, message.channel());
        assertEquals(TabbedActivity.ACTION_ALERT, shadowOf(message.pendingIntent()).getSavedIntent().getAction());
        // An empty payload and an unknown type both fall back to the Empty channel and a plain
        // TabbedActivity Intent with no action, so opening them shows no alert.
        for (Map<String, String> data : List.of(Map.<String, String>of(), Map.of("type", "detour"))) {
            PushNotificationItem item = PushNotificationItem.Companion.createNotification(app, data);
            assertEquals(PushNotificationChannel.Empty, item.channel());
            Intent open = shadowOf(item.pendingIntent()).getSavedIntent();
            assertEquals(TabbedActivity.class.getName(), open.getComponent().getClassName());
            assertNull(open.getAction());
        }
    }
}
