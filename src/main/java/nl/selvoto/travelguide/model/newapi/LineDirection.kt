/*
 * Maps one direction of a line: its headsign, whether an opposite direction exists, and the shape
 * ids that getPolyLines loads.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class LineDirection(
    @Json(name = "headsign")
    val headsign: String? = null,
    @Json(name = "hasOppositeDirection")
    val hasOppositeDirection: Boolean? = null,
    @Json(name = "shapeIds")
    val shapeIds: List<Int?>? = null
)
