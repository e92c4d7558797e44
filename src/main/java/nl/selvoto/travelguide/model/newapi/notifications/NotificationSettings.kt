/*
 * Wraps NotificationData under data, which is required and not nullable.
 */
package nl.selvoto.travelguide.model.newapi.notifications

import com.squareup.moshi.Json

data class NotificationSettings(
    @Json(name = "data")
    val data: NotificationData
)
