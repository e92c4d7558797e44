/*
 * Holds a latitude and a longitude that are both required and have no default.
 */
package nl.selvoto.travelguide.model.newapi.bike_locations

import com.squareup.moshi.Json

data class Coordinates(
    @Json(name = "latitude")
    val latitude: Double,
    @Json(name = "longitude")
    val longitude: Double
)
