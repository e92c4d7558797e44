package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json

/**
 * Answer of the stop and line search.
 */
data class SearchResult (
		@Json(name = "results")
		val results: Results? = null
)
