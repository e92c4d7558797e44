/*
 * Wraps a line-info response in one optional result.
 */
package nl.selvoto.travelguide.model.newapi

import com.squareup.moshi.Json

data class LineInfo(
    @Json(name = "result")
    val result: LineInfoResult? = null
)
