/*
 * One detour notice: header, description, alert type, the routes concerned, and start, end and
 * last-update times.
 */
package nl.selvoto.travelguide.model.newapi.detours

import com.squareup.moshi.Json
import java.util.Date
import nl.selvoto.travelguide.model.newapi.Route

/**
 * The Date fields need a Date adapter registered on the Moshi instance that parses this class.
 */
data class DetoursItem(
    @Json(name = "header")
    val header: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "alertType")
    val alertType: String? = null,
    @Json(name = "routes")
    val routes: List<Route>? = null,
    @Json(name = "startTime")
    val startTime: Date? = null,
    @Json(name = "endTime")
    val endTime: Date? = null,
    @Json(name = "lastTimeUpdate")
    val lastTimeUpdate: Date? = null
)
