/*
 * Holds an email and a password, neither with a default.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class UmpLoginRequest(
    @Json(name = "email")
    val email: String,
    @Json(name = "password")
    val password: String
)
