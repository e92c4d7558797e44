/*
 * Top level of the bike location response, whose data holds operators and rental locations.
 */
package nl.selvoto.travelguide.model.newapi.bike_locations

import com.squareup.moshi.Json

data class BikeLocations(
    @Json(name = "data")
    val data: Data? = null
)
