/*
 * Top level of the drop zone response, whose data holds the drop-off locations.
 */
package nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones

import com.squareup.moshi.Json

data class BikeDropZones(
    @Json(name = "data")
    val data: Data? = null
)
