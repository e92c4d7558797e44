package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json

/**
 * Coordinates of a search result; either may be absent.
 */
data class Location (
		@Json(name = "latitude")
		val latitude: Double? = null,
		@Json(name = "longitude")
		val longitude: Double? = null
)
