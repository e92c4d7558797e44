/*
 * Maps the headline response: whether it is active, and its content.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class HeadlineResult(
    @Json(name = "active")
    val active: Boolean? = null,
    @Json(name = "content")
    val content: HeadlineContent? = null
)
