/*
 * One page of TMDB search results. results defaults to an empty list when the JSON omits that key.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TmdbResult(
    val page: Int,
    val results: List<TmdbItem> = emptyList(),
    @Json(name = "total_results") val totalResults: Int,
    @Json(name = "total_pages") val totalPages: Int,
)
