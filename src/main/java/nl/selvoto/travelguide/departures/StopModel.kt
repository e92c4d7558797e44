/*
 * Serializable description of one stop or route entry, holding ids, name, optional location and
 * distance, routes, departures and route-specific details. The secondary constructor builds one
 * from a possibly null API ResultsItem and leaves occupancy, trip id, route and route name unset.
 * headSign, route and lineSelected are mutable after construction.
 */
package nl.selvoto.travelguide.departures

import java.io.Serializable

import kotlin.math.roundToInt

import nl.selvoto.travelguide.model.RouteInterface
import nl.selvoto.travelguide.model.newapi.Location
import nl.selvoto.travelguide.model.newapi.ResultsItem
import nl.selvoto.travelguide.model.newapi.Route

/**
 * Serializable, so any non-null property value must itself be serializable for serialization to
 * succeed.
 */
class StopModel(
        val stopId: String,
        val name: String,
        val location: Location?,
        val distance: Int?,
        val routes: List<RouteInterface?> = emptyList(),
        val departures: List<DepartureInfo> = emptyList(),
        val routeId:Int, //-1 when not needed.
        val direction: String?,
        val occupancy: Int?,
        val realtimeTripId:String? = null,
        var headSign: String,
        var route: Route? = null,
        val linePlanningsNumber: String? = null,
        val dataOwner: String? = null,
        val disruptionActive: Boolean = false,
        val routeName: String? = null,
        var lineSelected: Boolean = false
): Serializable
{
        // A null item gives an empty id and name, null location and distance, and no routes, while
        // toDepartureInfoList is still called on it. Distance is rounded, so 12.5 becomes 13, and
        // headSign starts empty.
        constructor( resultsItem: ResultsItem?,
                     routeId: Int = -1,
                     direction: String? = null,
                     linePlanningsNumber: String? = null,
                     dataOwner: String? = null,
                    ):
                this(
                        resultsItem?.stopid ?: "",
                        resultsItem?.name ?: "",
                        resultsItem?.location,
                        resultsItem?.distance?.roundToInt(),
                        resultsItem?.routes ?: emptyList(),
                        resultsItem.toDepartureInfoList(),
                        routeId,
                        direction,
                        null,
                        null,
                        "",
                        null,
                        linePlanningsNumber,
                        dataOwner,
                        disruptionActive = resultsItem?.routes?.filter{
                               // Elvis binds tighter than >, so this is (count ?: 0) > 0: true if
                               // any route has disruptionActive set to true.
                               it.disruptionActive == true }?.size ?: 0 > 0,
                        routeName = null,
                        lineSelected = false
                ) {}
}
