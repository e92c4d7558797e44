/*
 * Vehicle type entry whose formFactor string is required, having no default.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class VehicleTypes(
    @Json(name = "formFactor")
    val formFactor: String
)
