package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json
import nl.selvoto.travelguide.model.newapi.Route

/**
 * A stop found by the search, with the routes that serve it. All fields are nullable, so any key
 * may be absent.
 */
data class Stop (
		@Json(name = "stopid")
		val stopid: String? = null,
		@Json(name = "name")
		val name: String? = null,
		@Json(name = "town")
		val town: String? = null,
		@Json(name = "type")
		val type: String? = null,
		@Json(name = "location")
		val location: Location? = null,
		@Json(name = "routes")
		val routes: List<Route?>? = null
)
