/*
 * Moshi-decoded transit search hit whose stop identifier comes from the JSON key stopid; absent
 * keys leave fields null.
 */
package nl.selvoto.travelguide.search.models

import com.squareup.moshi.Json

data class TransitItem (
		@Json(name = "city")
		val city: String? = null,
		@Json(name = "name")
		val name: String? = null,
		@Json(name = "stopid")
		val stopid: String? = null,
		@Json(name = "location")
		val location: Location? = null,
		@Json(name = "type")
		val type: String? = null
)
