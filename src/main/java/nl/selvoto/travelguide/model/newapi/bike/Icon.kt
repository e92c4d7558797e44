/*
 * Operator icon wrapper whose svg string has no default and must be supplied.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class Icon(
    @Json(name = "svg")
    val svg: String
)
