/*
 * Holds a plan and an optional flex plan, and flexPlan is mutable.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Result(
    @Json(name = "plan")
    val plan: Plan? = null,
    @Json(name = "flexPlan")
    var flexPlan: FlexPlanner? = null
)
