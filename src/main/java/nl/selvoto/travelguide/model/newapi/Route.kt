/*
 * Models a route as parsed from JSON and exposes it through RouteInterface. Code written against
 * that interface can then read labels, colours and type from this response.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json
import java.io.Serializable
import nl.selvoto.travelguide.model.RouteInterface

/**
 * stopsideCode is the only var, so it can change after parsing. Data-class equality and hashCode
 * include it, so a change alters both.
 */
data class Route(
    @Json(name = "routeId")
    val routeId: Int? = null,
    @Json(name = "routeShortName")
    val routeShortName: String? = null,
    @Json(name = "routeLongName")
    val routeLongName: String? = null,
    @Json(name = "routeType")
    val routeType: Int? = null,
    @Json(name = "routeColor")
    val routeColor: String? = null,
    @Json(name = "routeTextColor")
    val routeTextColor: String? = null,
    @Json(name = "agencyId")
    val agencyId: String? = null,
    @Json(name = "disruptionActive")
    val disruptionActive: Boolean? = null,
    @Json(name = "alerts")
    val alerts: List<String?>? = null,
    @Json(name = "linePlanningNumber")
    val linePlanningNumber: String? = null,
    @Json(name = "dataownerCode")
    val dataownerCode: String? = null,
    @Json(name = "stopsideCode")
    var stopsideCode: String? = null
) : RouteInterface, Serializable {
    /**
     * These overrides only forward the parsed fields, so a null in the JSON reaches interface
     * callers as null.
     */
    override val shortName: String?
        get() = routeShortName
    override val color: String?
        get() = routeColor
    override val textColor: String?
        get() = routeTextColor
    override val type: Int?
        get() = routeType
}
