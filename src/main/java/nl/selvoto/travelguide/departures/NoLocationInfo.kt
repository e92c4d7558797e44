package nl.selvoto.travelguide.departures

/**
 * Row asking for the location permission, tagged TYPE.NO_LOCATION_INFO.
 */
class NoLocationInfo : DepartureTimeModel(TYPE.NO_LOCATION_INFO)
