/*
 * A named point with lat, lon and platform code. It is Serializable, and every field may be null.
 */
package nl.selvoto.travelguide.model.newapi.planner

import com.squareup.moshi.Json
import java.io.Serializable

data class Place(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "lat")
    val lat: Double? = null,
    @Json(name = "lon")
    val lon: Double? = null,
    @Json(name = "platformCode")
    val platformCode: String? = null
) : Serializable
