/*
 * Wraps fare details, of which only a regular fare is modelled.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Fare(
    @Json(name = "fareDetails")
    val fareDetails: FareDetails? = null
)
