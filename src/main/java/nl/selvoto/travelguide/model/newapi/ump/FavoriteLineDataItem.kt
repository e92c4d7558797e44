/*
 * Uses the same keys as AddFavoriteLine, but every field is nullable, so parsed entries need
 * checks before use.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class FavoriteLineDataItem(
    @Json(name = "favoriteLineId")
    val favoriteLineId: Int? = null,
    @Json(name = "dataOwner")
    val dataOwner: String? = null,
    @Json(name = "linePlanningsNumber")
    val linePlanningsNumber: String? = null,
    @Json(name = "active")
    val active: Boolean? = null
)
