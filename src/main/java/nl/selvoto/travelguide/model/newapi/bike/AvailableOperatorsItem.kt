/*
 * Moshi model of one available operator; each field is nullable with a null default, so any may be
 * omitted.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class AvailableOperatorsItem(
    @Json(name = "distanceNearestVehicle")
    val distanceNearestVehicle: Int? = null,
    @Json(name = "operatorId")
    val operatorId: String? = null,
    @Json(name = "operator")
    val operator: Operator? = null

)
