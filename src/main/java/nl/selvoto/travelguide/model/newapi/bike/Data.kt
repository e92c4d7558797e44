/*
 * Payload listing vehicle types and available operators; either list is nullable and defaults to
 * null.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class Data(
    @Json(name = "vehicleTypesAvailable")
    val vehicleTypesAvailable: List<VehicleTypes>? = null,

    @Json(name = "availableOperators")
    val availableOperators: List<AvailableOperatorsItem>? = null
)
