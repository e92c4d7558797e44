package nl.selvoto.travelguide.stop

import com.google.android.gms.maps.model.LatLng

/**
 * One vehicle on the map: its line badge (number, colours, route type), the trip it runs and
 * where it is.
 */
data class VehiclePosition(
    val lineNumber: String,
    val realtimeTripId: String?,
    val position: LatLng,
    val color: String?,
    val textColor: String?,
    val routeType: Int,
    val headSign: String
)
