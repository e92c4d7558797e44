/*
 * Groups a route, its direction and its stop list, and each stop entry may be null.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class LineInfoResult(
    @Json(name = "route")
    val route: Route? = null,
    @Json(name = "routeDirection")
    val routeDirection: LineDirection? = null,
    @Json(name = "stops")
    val stops: List<StopsItem?>? = null
)
