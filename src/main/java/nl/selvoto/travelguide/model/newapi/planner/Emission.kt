/*
 * Holds an itinerary's co2 figure, which may be absent.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Emission(
    @Json(name = "co2")
    val co2: Double? = null
)
