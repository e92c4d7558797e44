/*
 * Lists drop-off locations. bike_locations defines a different Data class.
 */
package nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones

import com.squareup.moshi.Json

data class Data(
    @Json(name = "dropOffLocations")
    val dropOffLocations: List<DropOffLocationsItem?>? = null
)
