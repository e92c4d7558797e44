/*
 * Lists detour notices under results, and entries may be null.
 */
package nl.selvoto.travelguide.model.newapi.detours

import com.squareup.moshi.Json

data class Detours(
    @Json(name = "results")
    val results: List<DetoursItem?>? = null
)
