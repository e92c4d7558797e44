/*
 * One schedule entry. dayOfWeek and active are required, the id may be null, and start and end
 * times stay strings.
 */
package nl.selvoto.travelguide.model.newapi.notifications

import com.squareup.moshi.Json

data class NotificationSchedulesItem(
    @Json(name = "notificationScheduleId")
    val notificationScheduleId: Int? = null,
    @Json(name = "dayOfWeek")
    val dayOfWeek: String,
    @Json(name = "active")
    val active: Boolean,
    @Json(name = "startTime")
    val startTime: String? = null,
    @Json(name = "endTime")
    val endTime: String? = null
)
