/*
 * Holds a leg's geometry as one points string, and is Serializable.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json
import java.io.Serializable

data class LegGeometry(
    @Json(name = "points")
    val points: String? = null
) : Serializable
