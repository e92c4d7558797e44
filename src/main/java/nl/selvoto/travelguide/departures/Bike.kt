/*
 * Wraps a BikeInfo in a DepartureTimeModel tagged with TYPE.BIKE.
 */
package nl.selvoto.travelguide.departures

class Bike(val item: BikeInfo) :
    DepartureTimeModel(
        TYPE.BIKE
    )
