/*
 * Maps the results list that WebService's stop calls return; the list and its entries may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class DepartureTimes(
    @Json(name = "results")
    val results: List<ResultsItem?>? = null
)
