/*
 * Holds one grid cell for DetourGridAdapter. type picks header, line or hidden filler, and enabled
 * is the only field that can change after creation.
 */
package nl.selvoto.travelguide.search

import androidx.annotation.DrawableRes

class DetourItem(
    val type: Int,
    val lineNumber: String = "",
    @DrawableRes val icon: Int = 0,
    val disruption: String? = null,
    val routeLongName: String? = null,
    val routeShortName: String? = null,
    val routeId: Int? = null,
    val routeType: Int,
    val dataOwner: String = "",
    val linePlanningsNumber: String = "",
    var enabled: Boolean = false,
    val routeColor: String? = null
)
