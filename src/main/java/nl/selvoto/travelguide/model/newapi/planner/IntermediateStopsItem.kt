/*
 * A stop passed on a leg: name, lat and lon, scheduled and realtime arrival and departure,
 * realtime state and platform code.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

/**
 * lat and lon are separately nullable, so a position needs both checked.
 */
data class IntermediateStopsItem(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "lat")
    val lat: Double? = null,
    @Json(name = "lon")
    val lon: Double? = null,
    @Json(name = "arrival")
    val arrival: Long? = null,
    @Json(name = "departure")
    val departure: Long? = null,
    @Json(name = "realtimeArrival")
    val realtimeArrival: Long? = null,
    @Json(name = "realtimeDeparture")
    val realtimeDeparture: Long? = null,
    @Json(name = "realtimeState")
    val realtimeState: String? = null,
    @Json(name = "platformCode")
    val platformCode: String? = null
)
