/*
 * Carries a refresh token under the JSON key refresh_token.
 */
package nl.selvoto.travelguide.model.newapi.ump

import com.squareup.moshi.Json

data class UmpRefreshRequest(
    @Json(name = "refresh_token")
    val refreshToken: String
)
