/*
 * Kind tags passed to DepartureTimeModel; Header, Stop, Route, Headline and Weather each use one.
 */
package nl.selvoto.travelguide.departures

enum class TYPE {
    HEADER,
    STOP,
    ROUTE,
    WEATHER_INFO,
    NO_LOCATION_INFO,
    HEADLINE,
    BIKE
}
