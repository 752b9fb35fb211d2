/*
 * TV series search hit. TMDB's name, original_name and first_air_date keys map onto the shared
 * title, originalTitle and release properties, and mediaType is fixed to TV by the superclass
 * call.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import media.BackdropHolder
import media.MediaType

@JsonClass(generateAdapter = true)
data class TmdbShow(
    override val id: Int,
    @Json(name = "name")
    override val title: String,
    @Json(name = "original_name")
    override val originalTitle: String,
    @Json(name = "backdrop_path")
    override val backdropPath: String?,
    @Json(name = "poster_path")
    override val posterPath: String?,
    @Json(name = "first_air_date")
    override val release: String?,
    override val popularity: Double,
) : TmdbItem(MediaType.TV), BackdropHolder
