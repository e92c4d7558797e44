/*
 * Holds one stop's id, name, position, distance, routes and departures. A ResultsItem of another
 * shape lives in detour_overview, so the import decides which one is meant.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class ResultsItem(
    @Json(name = "stopid")
    val stopid: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "location")
    val location: Location? = null,
    @Json(name = "distance")
    val distance: Double? = null,
    @Json(name = "routes")
    val routes: List<Route>? = null,
    @Json(name = "departures")
    val departures: List<DeparturesItem?>? = null,
    @Json(name = "clusteredDepartures")
    val clusteredDepartures: List<ClusteredDeparturesItem?>? = null
)
