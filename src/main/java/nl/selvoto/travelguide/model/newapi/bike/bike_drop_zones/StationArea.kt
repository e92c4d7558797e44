/*
 * Holds a type string plus untyped coordinates, which callers must cast themselves.
 */
package nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones

import com.squareup.moshi.Json

data class StationArea(
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "coordinates")
    val coordinates: List<Any?>? = null
)
