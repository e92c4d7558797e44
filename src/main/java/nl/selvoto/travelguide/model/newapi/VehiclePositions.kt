/*
 * Lists vehicle position entries under the JSON key values, and entries may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class VehiclePositions(
    @Json(name = "values")
    val values: List<VehiclePositionsItem?>? = null
)
