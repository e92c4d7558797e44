/*
 * The regular fare amount as a whole number of cents.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Regular(
    @Json(name = "cents")
    val cents: Int? = null
)
