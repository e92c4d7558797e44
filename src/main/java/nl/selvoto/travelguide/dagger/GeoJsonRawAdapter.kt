/*
 * Lets Moshi read any JSON value into a GeojsonRaw by passing it through Gson into an org.json
 * JSONObject, and write it back as text.
 */
package nl.selvoto.travelguide.dagger

import com.google.gson.Gson
import com.google.gson.internal.LinkedHashTreeMap
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import nl.selvoto.travelguide.model.newapi.GeojsonRaw

import org.json.JSONObject

class GeoJsonRawAdapter {
    val gson = Gson()

    @FromJson
    fun fromJson(data: Any?) : GeojsonRaw? {
        val geoJsonRaw = GeojsonRaw()
        // JSONObject throws if the re-encoded value is not a JSON object.
        geoJsonRaw.data = JSONObject(gson.toJson(data, LinkedHashTreeMap::class.java))
        return geoJsonRaw
    }

    @ToJson
    fun toJson(geoJson: GeojsonRaw?): String? {
        return geoJson?.data.toString()
    }


}
