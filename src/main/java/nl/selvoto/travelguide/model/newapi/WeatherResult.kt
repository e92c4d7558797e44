/*
 * Holds a weather summary: a color and an icon name as strings, a text, and a whole-number
 * temperature.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class WeatherResult(
    @Json(name = "color")
    val color: String? = null,
    @Json(name = "iconName")
    val iconName: String? = null,
    @Json(name = "text")
    val text: String? = null,
    @Json(name = "temperature")
    val temperature: Int? = null
)
