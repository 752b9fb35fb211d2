/*
 * Common shape of a TMDB search hit: each subclass fixes its MediaType and supplies id, title,
 * popularity and poster path, while originalTitle and release stay null unless overridden.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.Json
import media.MediaType
import media.TMDBPoster

sealed class TmdbItem(
    @Json(name = "media_type")
    val mediaType: MediaType,
) {
    abstract val id: Int
    abstract val title: String
    abstract val popularity: Double
    abstract val posterPath: String?

    open val originalTitle: String?
        get() = null
    open val release: String?
        get() = null

    // Poster only when a non-blank path is present
    val poster get() = posterPath?.takeIf { it.isNotBlank() }?.let { TMDBPoster(it, 1) }
}
