/*
 * Gives the shape both as a polyline string and as GeojsonRaw, and either may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class ShapeResult(
    @Json(name = "polyline")
    val polyline: String? = null,
    @Json(name = "geojson")
    val geojson: GeojsonRaw? = null
)
