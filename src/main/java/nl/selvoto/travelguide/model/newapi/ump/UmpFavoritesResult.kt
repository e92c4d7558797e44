/*
 * Lists saved favorites under data, and entries may be null.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class UmpFavoritesResult(
    @Json(name = "data")
    val data: List<UmpFavorite?>? = null
)
