/*
 * Builds the notification for pushed data whose type is not "message". Title and text come from
 * the data map, with an empty string when a key is missing. Tapping it opens TabbedActivity, which
 * clears the activities above it instead of stacking a new copy.
 */
package nl.selvoto.travelguide.fcm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.ui.activity.TabbedActivity

class EmptyNotification(private val context: Context, private val data: Map<String, String>) : PushNotificationItem {
    override fun channel() = PushNotificationChannel.Empty

    override fun title(): String {
        return data["title"] ?: ""
    }

    override fun message(): String {
        return data["message"] ?: ""
    }

    override fun pendingIntent(): PendingIntent {
        val intent = Intent(context, TabbedActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        intent.setPackage(context.packageName)
        // The millisecond clock, cut to an Int, gives each call its own request code. That makes a
        // separate PendingIntent per notification, so FLAG_UPDATE_CURRENT does not overwrite an
        // earlier one's intent.
        val id = System.currentTimeMillis().toInt()
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun smallIcon(): Int {
        return R.drawable.ic_notification_theme
    }
}
