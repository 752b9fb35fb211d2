/*
 * Person search hit whose name and profile_path keys fill title and posterPath; it leaves
 * originalTitle and release null.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import media.MediaType

@JsonClass(generateAdapter = true)
data class TmdbPerson(
    override val id: Int,
    @Json(name = "name")
    override val title: String,
    @Json(name = "profile_path")
    override val posterPath: String?,
    override val popularity: Double,
) : TmdbItem(MediaType.PERSON)
