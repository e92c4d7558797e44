/*
 * Gives departure entries a typed base and turns a nullable ResultsItem's departures into
 * DepartureInfo objects, one per departure, in the same order.
 */
package nl.selvoto.travelguide.departures

import nl.selvoto.travelguide.model.newapi.ResultsItem
import nl.selvoto.travelguide.model.newapi.Route

abstract class DepartureTimeModel(val type: TYPE) {
}

// Missing values fall back to an empty route, route type -1 and an empty head sign.
fun ResultsItem?.toDepartureInfoList(): List<DepartureInfo> {
    // A null item or a null departures list gives an empty list, while a null element still yields
    // an entry built from the fallbacks.
    return this?.departures?.map {

        DepartureInfo(
            departureTime = it?.departureTime?.toLong(),
            realTimeDepartureTime = it?.realtimeDepartureTime,
            route = it?.tripdata?.route ?: Route(),
            routeType = it?.tripdata?.route?.routeType ?: -1,
            headSign = it?.tripdata?.tripHeadsign ?: "",
            stopTimeScheduleRelationship = it?.scheduleRelationship,
            tripScheduleRelationship = it?.tripdata?.scheduleRelationship
        )
    } ?: emptyList()
}
