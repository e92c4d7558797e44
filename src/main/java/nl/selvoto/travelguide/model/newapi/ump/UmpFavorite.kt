/*
 * A saved favorite: stop place code, route id, line key, data owner and direction. id defaults to
 * -1 when not supplied.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class UmpFavorite(
    @Json(name = "stopPlaceCode")
    val stopPlaceCode: String? = null,
    @Json(name = "routeId")
    val routeId: Int? = null,
    @Json(name = "linePlanningsNumber")
    val linePlanningsNumber: String? = null,
    @Json(name = "dataOwner")
    val dataOwner: String? = null,
    @Json(name = "direction")
    val direction: Int? = null,
    @Json(name = "id")
    val id: Int = -1
)
