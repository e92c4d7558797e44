/*
 * Describes one trip: its route plus a bare routeId, shape id, direction, headsign, realtime trip
 * id, wheelchair value and schedule relationship.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

/**
 * VehiclePositionsItem carries a realtimeTripId under the same JSON key.
 */
data class Tripdata(
    @Json(name = "route")
    val route: Route? = null,
    @Json(name = "routeId")
    val routeId: Int? = null,
    @Json(name = "shapeId")
    val shapeId: Int? = null,
    @Json(name = "directionId")
    val directionId: String? = null,
    @Json(name = "tripHeadsign")
    val tripHeadsign: String? = null,
    @Json(name = "realtimeTripId")
    val realtimeTripId: String? = null,
    @Json(name = "wheelchairAccessible")
    val wheelchairAccessible: Int? = null,
    @Json(name = "scheduleRelationship")
    val scheduleRelationship: String? = null
)
