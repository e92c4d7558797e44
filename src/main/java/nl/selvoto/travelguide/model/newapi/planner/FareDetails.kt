/*
 * Holds the regular fare, whose amount is in Regular.cents.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class FareDetails(
    @Json(name = "regular")
    val regular: Regular? = null
)
