/*
 * Describes one park-and-ride site: its name, opening hours and fares as text, counts of places,
 * and a position.
 */
package nl.selvoto.travelguide.model.newapi

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json

/**
 * location is a Google Maps LatLng, not the Location class that other models use.
 */
data class ParkAndRideInfo(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "openingHours")
    val openingHours: String? = null,
    @Json(name = "fares")
    val fares: String? = null,
    @Json(name = "places")
    val places: Int? = null,
    @Json(name = "rtPlaces")
    val rtPlaces: Int? = null,
    @Json(name = "evPlaces")
    val evPlaces: Int? = null,
    @Json(name = "location")
    val location: LatLng? = null
)
