/*
 * Lists the notification channels with their system channel ids and name resources. Both use the
 * same name string.
 */
package nl.selvoto.travelguide.fcm

import nl.selvoto.travelguide.R

enum class PushNotificationChannel(val channelId: String, val titleResource: Int) {
    Message("message", R.string.hint_message),
    Empty("no_type", R.string.hint_message)
}
