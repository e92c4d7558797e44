package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json
import nl.selvoto.travelguide.model.newapi.Route

/**
 * Stops and lines matching a search; either list is null when the response omits it.
 */
data class Results (
		@Json(name = "stops")
		val stops: List<Stop>? = null,
		@Json(name = "routes")
		val routes: List<Route>? = null
)
