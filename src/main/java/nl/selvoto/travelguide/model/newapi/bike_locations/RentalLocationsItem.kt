/*
 * One rental location: type, operator and station ids, name, position, deep link, available bikes,
 * capacity and vehicle type.
 */
package nl.selvoto.travelguide.model.newapi.bike_locations

import com.squareup.moshi.Json

/**
 * coordinates has no default, so every instance needs it, while the counts may each be null.
 */
data class RentalLocationsItem(
    @Json(name = "locationType")
    val locationType: String? = null,
    @Json(name = "operatorId")
    val operatorId: String? = null,
    @Json(name = "stationId")
    val stationId: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "coordinates")
    val coordinates: Coordinates,
    @Json(name = "locationDeepLink")
    val locationDeepLink: String? = null,
    @Json(name = "numBikesAvailable")
    val numBikesAvailable: Int? = null,
    @Json(name = "capacity")
    val capacity: Int? = null,
    @Json(name = "vehicleType")
    val vehicleType: VehicleType? = null
)
