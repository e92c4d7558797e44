/*
 * Describes a quay by name, town, stopplacecode and position, and every field may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class Quay(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "town")
    val town: String? = null,
    @Json(name = "stopplacecode")
    val stopplacecode: String? = null,
    @Json(name = "location")
    val location: Location? = null
)
