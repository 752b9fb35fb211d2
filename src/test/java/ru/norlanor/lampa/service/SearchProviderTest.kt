/*
 * Queries the app's search-suggestion content provider through the ContentResolver, pointing it at
 * the local TmdbServer through the "tmdb_api" setting. The first test reads every row's id and
 * four suggestion columns, checks their order, texts and images, and then opens a picked row's
 * intent in MainActivity. The second test covers an unreachable API, the text "dummy" and a URI
 * outside the suggestion path.
 */
package ru.norlanor.lampa.service

import android.app.SearchManager
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import app.tracking.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.norlanor.lampa.ui.MainActivity
import tmdb.TmdbServer
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class SearchProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The suggestion path under the provider's authority; the plain "search" path gives null.
     */
    private val searchUri = Uri.parse("content://atv.pingvi.lampishe/" + SearchManager.SUGGEST_URI_PATH_QUERY)

    private fun search(uri: Uri, text: String, api: String): Cursor? {
        AppSettings.preferences.edit().putString("tmdb_api", api).apply()
        // The search text travels as the only selection argument, with " ?" as the selection.
        return app.contentResolver.query(uri, null, " ?", arrayOf(text), null)
    }

    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    @Test
    fun searchCollectsEveryPageOfMoviesAndShowsByPopularity() {
        // Port 0 picks a free port; the data file path is resolved against the working directory.
        val server = TmdbServer.start(0, Path.of("stubs/server/tmdb/titles.tsv"))
        val rows = mutableMapOf<String, List<String?>>()
        val ids = mutableListOf<String>()
        try {
            // Upper-case "STAR" still matches, because the server compares titles
            // case-insensitively.
            search(searchUri, "STAR", "http://127.0.0.1:${server.address.port}/3/")!!.use {
                while (it.moveToNext()) {
                    // Each row's _id is both the order record and the key for its four columns.
                    ids += it.text("_id")!!
                    rows[ids.last()] = listOf(SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE).map { c -> it.text(c) }
                }
            }
            // A three-part suggestion text is searched by its middle part.
            search(searchUri, "Something (Starfall) (2014)", "http://127.0.0.1:${server.address.port}/3/")!!.use {
                // Only "Starfall" matches, not the whole three-part text.
                assertEquals(1, it.count)
                it.moveToFirst()
                assertEquals("Starfall", it.text(SearchManager.SUGGEST_COLUMN_TEXT_1))
            }
        } finally {
            server.stop(0)
        }
        // People dropped; the most popular item (a show) is on the second page.
        assertEquals(listOf(130, 117, 108, 128, 113, 124, 110, 125, 106, 116, 111, 114, 107, 118, 115, 109, 127, 112).map { "$it" }, ids)
        // For a show, the second line joins the original title, the year and "Сериал" with " · ".
        assertEquals(listOf("lampa://atv.pingvi.lampishe/tv", "Starlight Diner", "Starlight Diner (orig) · 2010 · Сериал",
            "https://image.tmdb.org/t/p/w500/bd130.jpg"), rows["130"])
        // This movie shows no year; its second line is the original title followed by a space.
        assertEquals(listOf("lampa://atv.pingvi.lampishe/movie", "Starfall", "Starfall (orig) ",
            "https://image.tmdb.org/t/p/w500/p108.jpg"), rows["108"])
        assertEquals("Paper Stars (orig) · 2013 ", rows["113"]!![2])
        assertEquals("https://localhost/img/welcome.jpg", rows["112"]!![3])

        // Picking a row opens MainActivity, which hands the item to the page.
        val picked = Intent(Intent.ACTION_VIEW, Uri.parse(rows["130"]!![0] + "/130"))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(picked, 0)!!.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, picked).setup().get()
        // The id from the path and the media type from the data URI become the card and media
        // parameters of the page URL.
        assertEquals("https://localhost/?card=130&media=tv", shadowOf(main.webView).lastLoadedUrl)
    }

    @Test
    fun unreachableApiGivesAnEmptyCursorAndDummyOrOtherUrisGiveNull() {
        // A connection failure on port 1 gives an empty cursor, not null.
        search(searchUri, "star", "http://127.0.0.1:1/3/")!!.use { assertEquals(0, it.count) }
        // The text "dummy" gives null rather than an empty cursor.
        assertNull(search(searchUri, "dummy", "http://127.0.0.1:1/3/"))
        assertNull(search(Uri.parse("content://atv.pingvi.lampishe/search"), "star", "http://127.0.0.1:1/3/"))
    }
}
