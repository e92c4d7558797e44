/*
 * Turns a pushed data map into a system notification. show() picks the item type through
 * PushNotificationItem.createNotification, creates the item's channel when needed on Android O and
 * later, then builds the notification from the item and posts it. The application and
 * NotificationManager are fetched from the Dagger component once per instance and shared by every
 * call.
 */
package nl.selvoto.travelguide.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import timber.log.Timber

class PushNotification {
    private val application = TravelguideApplication.daggerComponent.application()
    private val notificationManager: NotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Uses default importance and a public lock-screen visibility. The visible channel name comes
     * from the enum's string resource.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel(context: Context, channel: PushNotificationChannel) {
        val channelName = context.getString(channel.titleResource)
        val notificationChannel = NotificationChannel(channel.channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
            setShowBadge(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }

        notificationManager.createNotificationChannel(notificationChannel)
    }


    /**
     * Auto-cancel dismisses the notification when it is tapped. The content text is the collapsed
     * line, while BigTextStyle shows the full message and title when the notification is expanded.
     */
    private fun buildNotification(item: PushNotificationItem): Notification {
        return NotificationCompat.Builder(application, item.channel().channelId)
                .setSmallIcon(item.smallIcon())
                .setContentTitle(item.title())
                .setColor(ContextCompat.getColor(application, R.color.theme_color_main))
                .setContentText(item.message())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(item.pendingIntent())
                .setStyle(NotificationCompat.BigTextStyle().bigText(item.message()).setBigContentTitle(item.title()))
                .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun hasChannel(channelId: String) = notificationManager.getNotificationChannel(channelId) != null

    fun show(data: Map<String, String>) {
        Timber.d("push notification receiveddata: $data")
        val notificationItem = PushNotificationItem.createNotification(application, data)

        // The SDK check must come first, because hasChannel and createChannel need API 26. A
        // channel is only created when it does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !hasChannel(notificationItem.channel().channelId)) {
            createChannel(application, notificationItem.channel())
        }

        // A push with the same uri gets the same id, so it replaces the earlier notification.
        // Every push without a uri shares id 0 and replaces the previous one.
        val notificationId = data["uri"]?.hashCode() ?: 0
        notificationManager.notify(notificationId, buildNotification(notificationItem))
    }
}
