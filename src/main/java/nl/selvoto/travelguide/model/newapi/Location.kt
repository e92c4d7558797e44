/*
 * Holds a nullable latitude and longitude pair, and is Serializable for Java serialization.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json
import java.io.Serializable

data class Location(
    @Json(name = "latitude")
    val latitude: Double? = null,
    @Json(name = "longitude")
    val longitude: Double? = null
) : Serializable
