/*
 * Moshi-decoded search response with separate general and transit hit lists, either possibly null.
 */
package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json

data class LocationSearchResult (
		@Json(name = "general")
		val general: List<GeneralItem>? = null,
		@Json(name = "transit")
		val transit: List<TransitItem>? = null
)
