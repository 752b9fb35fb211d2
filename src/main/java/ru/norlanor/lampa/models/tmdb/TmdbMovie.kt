/*
 * Movie search hit mapped from TMDB's snake_case JSON keys. mediaType is fixed to MOVIE through
 * the superclass call rather than read from JSON, and backdropPath overrides the member required
 * by BackdropHolder.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import media.BackdropHolder
import media.MediaType

@JsonClass(generateAdapter = true)
data class TmdbMovie(
    override val id: Int,
    override val title: String,
    @Json(name = "original_title")
    override val originalTitle: String,
    @Json(name = "backdrop_path")
    override val backdropPath: String?,
    @Json(name = "poster_path")
    override val posterPath: String?,
    @Json(name = "release_date")
    override val release: String?,
    override val popularity: Double,
) : TmdbItem(MediaType.MOVIE), BackdropHolder
