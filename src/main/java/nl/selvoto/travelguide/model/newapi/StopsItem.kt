/*
 * Describes one stop: its quay, stopplacecode, scheduled and realtime arrival and departure,
 * occupancy and schedule relationship.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

/**
 * A realtime time may be null while the scheduled one is set, so a caller that picks between them
 * needs a fallback.
 */
data class StopsItem(
    @Json(name = "quay")
    val quay: Quay? = null,
    @Json(name = "stopplacecode")
    val stopplacecode: String? = null,
    @Json(name = "arrivalTime")
    val arrivalTime: Long? = null,
    @Json(name = "departureTime")
    val departureTime: Long? = null,
    @Json(name = "realtimeArrivalTime")
    val realtimeArrivalTime: Long? = null,
    @Json(name = "realtimeDepartureTime")
    val realtimeDepartureTime: Long? = null,
    @Json(name = "occupancy")
    val occupancy: Int? = null,
    @Json(name = "scheduleRelationship")
    val scheduleRelationship: String? = null
)
