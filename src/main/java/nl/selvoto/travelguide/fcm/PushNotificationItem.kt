/*
 * Describes what a pushed notification shows and what it opens when tapped. The companion factory
 * picks the implementation from the data's "type" value.
 */
package nl.selvoto.travelguide.fcm

import android.app.PendingIntent
import android.content.Context

interface PushNotificationItem {
    fun channel(): PushNotificationChannel
    fun title(): String
    fun message(): String
    fun pendingIntent(): PendingIntent
    fun smallIcon(): Int

    companion object {
        /**
         * Only "message" gives a MessageNotification. A missing or any other type falls back to
         * EmptyNotification.
         */
        fun createNotification(context: Context, data: Map<String, String>): PushNotificationItem = when (data["type"]) {
            "message" -> MessageNotification(context, data)
            else -> EmptyNotification(context, data)
        }
    }
}
