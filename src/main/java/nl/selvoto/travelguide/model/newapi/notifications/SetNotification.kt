/*
 * The schedules and notificationToken have no default, so every instance supplies them. The active
 * and delay flags may stay null.
 */
package nl.selvoto.travelguide.model.newapi.notifications

import com.squareup.moshi.Json

data class SetNotification(
    @Json(name = "notificationSchedules")
    val notificationSchedules: List<NotificationSchedulesItem>,
    @Json(name = "ovExpectedDelays")
    val ovExpectedDelays: Boolean? = null,
    @Json(name = "ovUnexpectedDelays")
    val ovUnexpectedDelays: Boolean? = null,
    @Json(name = "active")
    val active: Boolean? = null,
    @Json(name = "notificationToken")
    val notificationToken: String
)
