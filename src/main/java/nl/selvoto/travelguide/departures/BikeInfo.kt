/*
 * Holds the icon, texts, map position and operator types for one bike entry carried by Bike.
 */
package nl.selvoto.travelguide.departures

import com.google.android.gms.maps.model.LatLng

class BikeInfo(
    val icon: Int,
    val text: String,
    val distance: String,
    val location: LatLng,
    val distanceNearestVehicle: Int? = null,
    val operatorTypes: List<String>,
)
