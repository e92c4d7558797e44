/*
 * Pairs the vehicle and station rental locations so they are posted together.
 */
package nl.selvoto.travelguide.bike

class BikeLocationInfo(
    val bikeLocations: List<RentalLocation>,
    val stationLocations: List<RentalLocation>
)
