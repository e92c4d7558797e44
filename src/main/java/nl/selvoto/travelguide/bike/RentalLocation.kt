/*
 * One map marker: a rental location's position, drawable icon, deeplink and operator details.
 */
package nl.selvoto.travelguide.bike

import androidx.annotation.DrawableRes
import com.google.android.gms.maps.model.LatLng

class RentalLocation(
    val name: String?,
    val stationId: String?,
    val latLng: LatLng,
    @DrawableRes val icon: Int,
    val deeplink: String?,
    val operatorInfo: OperatorInfo
)
