/*
 * Display details for one operator: colours, app links, icon and texts, read from the matching
 * JSON keys.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

/**
 * textColor is nullable but, unlike name, has no default value.
 */
data class OperatorData(
    @Json(name = "color")
    val color: String,
    @Json(name = "deeplink")
    val deeplink: Deeplink,
    @Json(name = "icon")
    val icon: Icon,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "moreInfoUrl")
    val moreInfoUrl: String? = null,
    @Json(name = "title")
    val title: String,
    @Json(name = "textColor")
    val textColor: String?,
    @Json(name = "desc")
    val desc: String
)
