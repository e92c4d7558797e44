/*
 * Holds one departure's scheduled and real-time times, route and relationship fields; because it
 * is Serializable, its route object must serialize too.
 */
package nl.selvoto.travelguide.departures

import java.io.Serializable

import nl.selvoto.travelguide.model.RouteInterface

class DepartureInfo(
    val departureTime: Long?,
    val realTimeDepartureTime: Long?,
    val route: RouteInterface,
    val routeType: Int,
    val headSign: String,
    val stopTimeScheduleRelationship: String?,
    val tripScheduleRelationship: String?
) : Serializable
