/*
 * The list is non-null and defaults to empty, so callers need no null check.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class ParkAndRideInfoResult(
    @Json(name = "parkAndRideInfoList")
    val parkAndRideInfoList: List<ParkAndRideInfo> = emptyList()
)
