/*
 * A favorite line to add. The owner, key and active flag are required, and the id may be null. The
 * key's JSON name is linePlanningsNumber.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class AddFavoriteLine(
    @Json(name = "favoriteLineId")
    val favoriteLineId: Int? = null,
    @Json(name = "dataOwner")
    val dataOwner: String,
    @Json(name = "linePlanningsNumber")
    val linePlanningsNumber: String,
    @Json(name = "active")
    val active: Boolean
)
