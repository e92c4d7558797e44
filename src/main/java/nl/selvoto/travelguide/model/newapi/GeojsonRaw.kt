/*
 * Holds raw GeoJSON as an org.json object, which is null until set.
 */
package nl.selvoto.travelguide.model.newapi

import org.json.JSONObject

class GeojsonRaw {
    var data: JSONObject? = null
}
