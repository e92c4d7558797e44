/*
 * Wraps a StopModel as a DepartureTimeModel tagged TYPE.ROUTE.
 */
package nl.selvoto.travelguide.departures

class Route(val item:StopModel)
    : DepartureTimeModel(type = TYPE.ROUTE)
