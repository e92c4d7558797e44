/*
 * Holds one stop row for TripDetailsAdapter. Most fields have defaults, so a line direction can be
 * built from name, town and location alone.
 */
package nl.selvoto.travelguide.tripdetails

import nl.selvoto.travelguide.model.newapi.Location
import nl.selvoto.travelguide.model.newapi.Route

/**
 * One stop of a trip or a line direction. Times are in seconds and 0 for a line without a trip;
 * a realtime time is null when there is none. The requested stop is highlighted.
 */
class TripModel(
    val name: String,
    val town: String?,
    val location: Location,
    val arrivalTime: Long = 0,
    val departureTime: Long = 0,
    val occupancy: Int? = null,
    val realtimeArrivalTime: Long? = null,
    val realtimeDepartureTime: Long? = null,
    val isRequested: Boolean = false,
    val stopPlaceCode: String? = null,
    val tripScheduleRelationship: String? = null,
    val stopScheduleRelationship: String? = null,
    val route: Route? = null
) {
    /**
     * Read-only aliases: stopId returns stopPlaceCode and highlight returns isRequested, so both
     * names always agree.
     */
    val stopId: String?
        get() = stopPlaceCode

    val highlight: Boolean
        get() = isRequested
}
