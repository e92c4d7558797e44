/*
 * Root of the bike response, holding the payload under its "data" key.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class BikeModel(
    @Json(name = "data")
    val `data`: Data? =null
)
