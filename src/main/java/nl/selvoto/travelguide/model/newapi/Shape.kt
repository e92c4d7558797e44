/*
 * Wraps a shape response, whose result holds a polyline string and a GeojsonRaw.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class Shape(
    @Json(name = "result")
    val result: ShapeResult? = null
)
