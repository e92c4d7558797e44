/*
 * Maps a headline's text, image and type from JSON; being Serializable, it can travel as an Intent
 * extra.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json
import java.io.Serializable

data class HeadlineContent(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "intro")
    val intro: String? = null,
    @Json(name = "content")
    val content: String? = null,
    @Json(name = "image")
    val image: String? = null,
    @Json(name = "type")
    val type: String? = null
) : Serializable
