/*
 * Maps one departure from JSON, with each field named by its @Json key. Every field is nullable
 * with a null default, so a missing key leaves that field null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

/**
 * Planned and realtime times come in pairs, and a realtime value stays null when the response has
 * none.
 */
data class DeparturesItem(
    @Json(name = "tripdata")
    val tripdata: Tripdata? = null,
    @Json(name = "departureTime")
    val departureTime: Long? = null,
    @Json(name = "realtimeDepartureTime")
    val realtimeDepartureTime: Long? = null,
    @Json(name = "arrivalTime")
    val arrivalTime: Long? = null,
    @Json(name = "realtimeArrivalTime")
    val realtimeArrivalTime: Long? = null,
    @Json(name = "occupancy")
    val occupancy: Int? = null,
    @Json(name = "quayDisabledAccessible")
    val quayDisabledAccessible: Boolean? = null,
    @Json(name = "stopHeadsign")
    val stopHeadsign: String? = null,
    @Json(name = "operationdate")
    val operationdate: String? = null,
    @Json(name = "scheduleRelationship")
    val scheduleRelationship: String? = null,
    @Json(name = "stopsidecode")
    val stopsidecode: String? = null
)
