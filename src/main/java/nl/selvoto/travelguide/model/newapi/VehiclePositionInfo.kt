/*
 * Wraps one vehicle's position as a Location, which may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class VehiclePositionInfo(
    @Json(name = "position")
    val position: Location? = null
)
