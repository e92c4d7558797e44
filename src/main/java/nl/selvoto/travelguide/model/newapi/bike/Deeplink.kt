/*
 * Operator app links; the Kotlin names differ from the JSON keys, e.g. "discoveryURIAndroid" maps
 * to discoveryUri.
 */
package nl.selvoto.travelguide.model.newapi.bike

import com.squareup.moshi.Json

data class Deeplink(
    @Json(name = "discoveryURIAndroid")
    val discoveryUri: String? = null,
    @Json(name = "web")
    val webUri: String? = null,
    @Json(name = "storeURIAndroid")
    val storeUri: String? = null
)
