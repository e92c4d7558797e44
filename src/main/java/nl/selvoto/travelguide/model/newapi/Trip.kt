/*
 * Holds a trip's stop list using StopsItem, and its entries may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class Trip(
    @Json(name = "stops")
    val stops: List<StopsItem?>? = null
)
