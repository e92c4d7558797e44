/*
 * Lists favorite lines with a status and a message, and the list and its entries may be null.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class FavoriteLines(
    @Json(name = "data")
    val data: List<FavoriteLineDataItem?>? = null,
    @Json(name = "status")
    val status: String? = null,
    @Json(name = "message")
    val message: String? = null
)
