/*
 * Favorite is the Moshi-mapped model for several lists of strings plus a list of Card objects;
 * every list defaults to empty, so a missing key gives an empty list rather than null.
 */
package ru.norlanor.lampa.models.lampa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class Favorite(
    val book: List<String> = emptyList(),
    val history: List<String> = emptyList(),//история
    val like: List<String> = emptyList(), //нравится
    val wath: List<String> = emptyList(), //Смотрю
    val card: List<Card> = emptyList(),//карточки
    val recomends: List<String> = emptyList()
) {
    /**
     * Only id is non-null, so it is the one key a card must carry; img is the only mutable
     * property.
     */
    @JsonClass(generateAdapter = true) data class Card(
        val id: String,
        val title: String?,
        val name: String?,
        val url: String?,
        var img: String?,
        @Json(name = "poster_path") val poster: String?,
        @Json(name = "backdrop_path") val backdrop: String?,
        val source: String?,
        @Json(name = "number_of_seasons") val numberOfSeasons: Int?,
        @Json(name = "release_date") val releaseDate: String?,
        @Json(name = "first_air_date") val airDate: String?,
        val overview: String?,
        @Json(name = "media_type") val mType: String?
    )
}
