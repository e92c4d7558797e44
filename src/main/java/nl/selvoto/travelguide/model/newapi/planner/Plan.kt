/*
 * Holds the planned itineraries. Entries may be null, so PlannerFragment filters them.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class Plan(
    @Json(name = "itineraries")
    val itineraries: List<ItinerariesItem?>? = null
)
