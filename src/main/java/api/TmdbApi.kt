package api

import app.network.ApiRequest
import app.tracking.AppSettings
import media.Artwork
import media.BackdropHolder
import ru.norlanor.lampa.models.tmdb.TmdbResult
import java.net.URLEncoder

/** A TMDB-style API; its base URL and key are the "tmdb_api" and "tmdb_key" settings. */
object TmdbApi {
    private fun baseUrl(): String =
        AppSettings.preferences.getString("tmdb_api", null) ?: "https://api.themoviedb.org/3/"

    /** One page of the multi search (movies, shows and people), or null when the request fails. */
    @JvmStatic
    fun search(query: String, page: Int): TmdbResult? = try {
        val key = AppSettings.preferences.getString("tmdb_key", null) ?: ""
        val request = ApiRequest(
            "${baseUrl()}search/multi?api_key=$key&query=${URLEncoder.encode(query, "UTF-8")}&page=$page",
            null
        )
        // A size of 0 or less and any exception both give null, so callers cannot tell an empty
        // answer from a failed one.
        if (request.fetchSize(null, null) > 0) request.parseResults() as TmdbResult? else null
    } catch (e: Exception) {
        null
    }

    /** The backdrop artwork, or null without a backdrop path. */
    @JvmStatic
    fun artworkFor(item: BackdropHolder): Artwork? =
        item.backdropPath?.takeIf { it.isNotBlank() }?.let { Artwork(it) }

    @JvmStatic
    fun imageUrl(path: String, size: String): String = "https://image.tmdb.org/t/p/$size$path"
}
