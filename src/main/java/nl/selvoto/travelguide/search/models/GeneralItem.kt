/*
 * Moshi-mapped JSON record for one general search hit; every field is nullable and defaults to
 * null when its key is absent.
 */
package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json

data class GeneralItem (
		@Json(name = "country")
		val country: String? = null,
		@Json(name = "name")
		val name: String? = null,
		@Json(name = "detailedType")
		val detailedType: String? = null,
		@Json(name = "location")
		val location: Location? = null,
		@Json(name = "type")
		val type: String? = null
)
