/*
 * Holds one client's notification settings: an active flag, two delay flags and its schedules.
 * notificationClientId is required.
 */
package nl.selvoto.travelguide.model.newapi.notifications

import com.squareup.moshi.Json

data class NotificationData(
    @Json(name = "notificationClientId")
    val notificationClientId: Int,
    @Json(name = "active")
    val active: Boolean? = null,
    @Json(name = "ovExpectedDelays")
    val ovExpectedDelays: Boolean? = null,
    @Json(name = "ovUnexpectedDelays")
    val ovUnexpectedDelays: Boolean? = null,
    @Json(name = "notificationSchedules")
    val notificationSchedules: List<NotificationSchedulesItem>? = null
)
