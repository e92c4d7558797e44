/*
 * Holds operators in a map with string keys and a list of rental locations, and either may be
 * absent.
 */
package nl.selvoto.travelguide.model.newapi.bike_locations

import com.squareup.moshi.Json
import nl.selvoto.travelguide.model.newapi.bike.Operator

data class Data(
    @Json(name = "operators")
    val operators: Map<String, Operator>? = null,
    @Json(name = "rentalLocations")
    val rentalLocations: List<RentalLocationsItem>? = null
)
