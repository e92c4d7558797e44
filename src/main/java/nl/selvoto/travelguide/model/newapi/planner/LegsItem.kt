/*
 * One leg of an itinerary: scheduled and realtime start and end, mode, route label, agency,
 * headsign, occupancy, remarks, end places, geometry and intermediate stops.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

/**
 * Place and LegGeometry are Serializable, but LegsItem itself is not. Intermediate stop entries
 * may be null and need filtering.
 */
data class LegsItem(
    @Json(name = "startTime")
    val startTime: Long? = null,
    @Json(name = "endTime")
    val endTime: Long? = null,
    @Json(name = "realtimeStartTime")
    val realtimeStartTime: Long? = null,
    @Json(name = "realtimeEndTime")
    val realtimeEndTime: Long? = null,
    @Json(name = "mode")
    val mode: String? = null,
    @Json(name = "routeShortName")
    val routeShortName: String? = null,
    @Json(name = "agencyId")
    val agencyId: String? = null,
    @Json(name = "headsign")
    val headsign: String? = null,
    @Json(name = "occupancy")
    val occupancy: Int? = null,
    @Json(name = "remarks")
    val remarks: String? = null,
    @Json(name = "from")
    val from: Place? = null,
    @Json(name = "to")
    val to: Place? = null,
    @Json(name = "legGeometry")
    val legGeometry: LegGeometry? = null,
    @Json(name = "intermediateStops")
    val intermediateStops: List<IntermediateStopsItem?>? = null
)
