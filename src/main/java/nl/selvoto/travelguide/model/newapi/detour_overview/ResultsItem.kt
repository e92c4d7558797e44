/*
 * A route summary with ids, names, color and line keys. A ResultsItem of another shape sits in the
 * newapi package.
 */
package nl.selvoto.travelguide.model.newapi.detour_overview

import com.squareup.moshi.Json

/**
 * disruptionActive is a String here, while Route reads the same key as a Boolean.
 */
data class ResultsItem(
    @Json(name = "routeId")
    val routeId: Int? = null,
    @Json(name = "routeType")
    val routeType: Int? = null,
    @Json(name = "routeShortName")
    val routeShortName: String? = null,
    @Json(name = "routeLongName")
    val routeLongName: String? = null,
    @Json(name = "routeColor")
    val routeColor: String? = null,
    @Json(name = "disruptionActive")
    val disruptionActive: String? = null,
    @Json(name = "dataownerCode")
    val dataownerCode: String? = null,
    @Json(name = "linePlanningNumber")
    val linePlanningNumber: String? = null
)
