/*
 * Operator reference pairing an optional id with required OperatorData read from the "data" key.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class Operator(
    @Json(name = "data")
    val data: OperatorData,
    @Json(name = "operatorId")
    val operatorId: String? = null
)
