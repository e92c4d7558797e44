/*
 * Builds the notification for pushed data of type "message". Title and text come from the data
 * map, falling back to empty strings. Tapping it fires an action-based intent that carries the
 * message text and a url taken from the pushed uri.
 */
package nl.selvoto.travelguide.fcm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import nl.selvoto.travelguide.R

class MessageNotification(private val context: Context, private val data: Map<String, String>) : PushNotificationItem {
    override fun channel() = PushNotificationChannel.Message

    override fun title(): String {
        return data["title"] ?: ""
    }

    override fun message(): String {
        return data["message"] ?: ""
    }

    override fun pendingIntent(): PendingIntent {
        val intent = Intent().apply {
            setPackage(context.packageName)
            // The target activity is resolved by this action, searched only inside the app's own
            // package because of setPackage above.
            action = "nl.selvoto.travelguide.ACTION_ALERT"
            putExtra("extra_notification", message())
            // the url is the part after the last '=' of the pushed uri
            putExtra("extra_url", this@MessageNotification.data["uri"]?.split("=")?.last())
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val id = System.currentTimeMillis().toInt()
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun smallIcon(): Int {
        return R.drawable.ic_notification_theme
    }
}
