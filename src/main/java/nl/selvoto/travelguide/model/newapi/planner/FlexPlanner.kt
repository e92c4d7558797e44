/*
 * A flex trip option: its own Result, remarks, departure and destination text, an availability
 * flag and an order URL. PlannerFragment's flex listener opens any non-null URL it is handed.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class FlexPlanner(
    @Json(name = "result")
    val result: Result? = null,
    @Json(name = "remarks")
    val remarks: String? = null,
    @Json(name = "departure")
    val departure: String? = null,
    @Json(name = "destination")
    val destination: String? = null,
    @Json(name = "tripAvailable")
    val tripAvailable: Boolean? = null,
    @Json(name = "orderUrl")
    val orderUrl: String? = null
)
