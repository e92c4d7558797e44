/*
 * Lists route entries for the detour overview, and entries may be null.
 */
package nl.selvoto.travelguide.model.newapi.detour_overview

import com.squareup.moshi.Json

data class DetourOverview(
    @Json(name = "results")
    val results: List<ResultsItem?>? = null
)
