/*
 * Answers system search-suggestion queries by searching through TmdbApi and returning one cursor
 * row per movie or show. query first cleans the suggestion text into a title, then fetches every
 * result page, sorts the combined list and fills a MatrixCursor whose columns follow projection.
 * Each row's intent data joins authority with the media type, and the item id goes in its own
 * column. The provider is read-only: writes throw, and getType returns null.
 */
package ru.norlanor.lampa.service

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import api.TmdbApi
import media.Artwork
import media.MediaType
import ru.norlanor.lampa.models.tmdb.TmdbItem
import ru.norlanor.lampa.models.tmdb.TmdbMovie
import ru.norlanor.lampa.models.tmdb.TmdbShow
import app.tracking.AppSettings
import sort.SortComparator

class SearchProvider : ContentProvider() {
    val authority = "lampa://atv.pingvi.lampishe"
    /**
     * This sets the column order of every returned cursor; query does not consult the projection
     * argument it is passed.
     */
    val projection = arrayOf(
        "_id",
        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
        SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
        SearchManager.SUGGEST_COLUMN_DURATION,
        SearchManager.SUGGEST_COLUMN_CONTENT_TYPE
    )

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        var results: List<TmdbItem>? = null
        var cursor: MatrixCursor? = null

        // Only the platform's suggestion query URI with selection arguments produces results; for
        // any other URI the provider returns a null cursor, not an empty one.
        if (uri.pathSegments.last() == SearchManager.SUGGEST_URI_PATH_QUERY && selectionArgs != null) {
            val searchQuery = selectionArgs.first()
            // A null or "dummy" query leaves results null, so the caller gets a null cursor.
            if (searchQuery != null && searchQuery != "dummy") {
                // Strip brackets and quotes from the suggestion text and keep its last title part
                val split = searchQuery.replace(")", "").split(" (")
                // With more than two " (" parts, the query is the part before the last one.
                val query = (if (split.size > 2) {
                    // Traced: "Title (Original) (2020)" loses its ")" and splits into Title,
                    // Original and 2020, so this picks Original. With two parts, "Title
                    // (Original)" becomes "Title | Original", and the final split keeps Original.
                    // A plain "Title" becomes "Title | Title" and stays Title.
                    split[split.lastIndex - 1]
                } else {
                    "${split.first()} | ${split.last()}"
                }).replace("(", "").replace(")", "").replace("«", "").replace("»", "").split(" | ").last()

                // Collect the results of all pages until one is missing or empty
                run {
                    val collected = mutableListOf<TmdbItem>()
                    // Pages are fetched one after another, so a query with n pages makes up to n
                    // calls before the cursor returns. A null first response gives an empty list
                    // and one page.
                    val first = TmdbApi.search(query, 1)
                    val firstResults = first?.results ?: emptyList()
                    val pages = first?.totalPages ?: 1
                    // Both branches start from the first page's results; only this branch goes on
                    // to request pages 2 through totalPages.
                    if (pages > 1) {
                        collected.addAll(firstResults)
                        for (p in 2..pages) {
                            // A null or empty page ends paging and keeps the items collected so
                            // far.
                            val r = TmdbApi.search(query, p) ?: break
                            if (r.results.isEmpty()) break
                            collected.addAll(r.results)
                        }
                    } else {
                        collected.addAll(firstResults)
                    }
                    results = collected
                }
            }
        }

        // A search that ran always yields a cursor, empty if nothing was found.
        if (results != null) {
            cursor = MatrixCursor(this.projection)
            if (!results.isNullOrEmpty()) {
                // SortComparator(8) sets the order. Items whose mediaType is neither MOVIE nor TV
                // get no row.
                results.sortedWith(SortComparator(8)).forEachIndexed {
                        index, movie ->

                    when (movie.mediaType) {
                        MediaType.MOVIE, MediaType.TV -> {
                            val row = cursor.newRow()
                            row.add("_id", movie.id)
                            row.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, movie.id)
                            row.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, "${this@SearchProvider.authority}/${movie.mediaType.serializedName}")
                            row.add(SearchManager.SUGGEST_COLUMN_TEXT_1, movie.title)

                            // Prefers TmdbApi.artworkFor and falls back to the item's poster; if
                            // both are missing, the row uses the welcome image on
                            // AppSettings.host().
                            val artwork: Artwork? = if (movie is TmdbMovie) {
                                TmdbApi.artworkFor(movie) ?: movie.poster
                            } else {
                                TmdbApi.artworkFor(movie as TmdbShow) ?: movie.poster
                            }
                            val image = artwork?.let { TmdbApi.imageUrl(it.path, "w500") } ?: "https://${AppSettings.host()}/img/welcome.jpg"
                            val prefix = if(movie is TmdbShow) "\u00B7 " + "Сериал" else ""
                            // Takes the first four characters, so release must begin with a
                            // four-character year; for example, 2019-05-03 gives 2019.
                            val releaseYear: String? = if (movie.release?.isNotBlank() == true) movie.release!!.substring(0, 4) else null
                            val year: String = if (releaseYear != null) "\u00B7 " + releaseYear + " " else ""
                            // Example: a show with originalTitle Dark and release 2017-12-01 gets
                            // "Dark · 2017 · Сериал", while a movie with no date gets "Dark " with
                            // a trailing space.
                            row.add(SearchManager.SUGGEST_COLUMN_TEXT_2, movie.originalTitle + " " + "$year$prefix")
                            row.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, image)
                            // A year that is not numeric is stored as null.
                            row.add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, releaseYear?.toIntOrNull())
                            row.add(SearchManager.SUGGEST_COLUMN_DURATION, 0L)
                            row.add(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, "video/mp4")
                        }

                        else -> {}
                    }
                }
            }
        }

        return cursor
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Requested operation not supported")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Requested operation not supported")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Requested operation not supported")
    }
}
