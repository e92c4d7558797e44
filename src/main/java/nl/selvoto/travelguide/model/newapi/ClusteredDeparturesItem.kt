/*
 * Maps a JSON list of departures; the list and its items may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class ClusteredDeparturesItem(
    @Json(name = "departures")
    val departures: List<DeparturesItem?>? = null
)
