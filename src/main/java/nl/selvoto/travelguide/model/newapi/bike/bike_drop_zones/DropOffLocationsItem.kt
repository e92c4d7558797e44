/*
 * One drop-off location, described only by its station area.
 */
package nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones

import com.squareup.moshi.Json

data class DropOffLocationsItem(
    @Json(name = "stationArea")
    val stationArea: StationArea? = null
)
