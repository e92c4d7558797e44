/*
 * One planned itinerary: its legs, occupancy, fare, emission and realtime info.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json

data class ItinerariesItem(
    @Json(name = "legs")
    val legs: List<LegsItem?>? = null,
    @Json(name = "occupancy")
    val occupancy: Int? = null,
    @Json(name = "fare")
    val fare: Fare? = null,
    @Json(name = "emission")
    val emission: Emission? = null,
    @Json(name = "realtimeInfo")
    val realtimeInfo: RealtimeInfo? = null
) {
    /**
     * Returns true only when cancellations equals "Cancelled" exactly. A missing realtimeInfo, a
     * null value or other casing such as "cancelled" all give false.
     */
    fun hasCancellations(): Boolean = realtimeInfo?.cancellations == "Cancelled"
}
