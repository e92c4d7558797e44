/*
 * Cancellation state as a string, read by ItinerariesItem.hasCancellations.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class RealtimeInfo(
    @Json(name = "cancellations")
    val cancellations: String? = null
)
