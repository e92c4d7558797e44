/*
 * Pairs a realtime trip id with that vehicle's position, and either may be missing.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class VehiclePositionsItem(
    @Json(name = "realtimeTripId")
    val realtimeTripId: String? = null,
    @Json(name = "vehiclePosition")
    val vehiclePosition: VehiclePositionInfo? = null
)
