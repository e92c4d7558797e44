/*
 * Top-level planner response: a Result plus a planner string.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Planner(
    @Json(name = "result")
    val result: Result? = null,
    @Json(name = "planner")
    val planner: String? = null
)
