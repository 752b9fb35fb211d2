/*
 * Checks the home-screen sync end to end under Robolectric. updateChannel asks the page for data,
 * the test hands back favorites and recommendations JSON as the page would, and then it reads the
 * channels and programs that the shadow content resolver recorded. One test follows two syncs of
 * the same data; the other feeds empty and null results.
 */
package app.tasks

import android.content.Intent
import android.media.tv.TvContract
import android.media.tv.TvContract.PreviewPrograms
import android.os.Looper
import app.webbridge.ScriptResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver.InsertStatement
import ru.norlanor.lampa.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class HomeScreenSyncTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = activity.webBridge!!
    private val web = shadowOf(activity.webView)
    private val resolver = shadowOf(activity.contentResolver)

    /**
     * Of the book ids, 1 and 3 match cards, the number 3 being read as the id 3, so a book sync
     * publishes Alpha and Gamma; Beta and Delta are in no published list.
     */
    private val favorite = """{"book":["1",3],"like":["2"],"card":[
        {"id":"1","title":"Alpha","overview":"A film","poster_path":"/a.jpg"},{"id":"2","title":"Beta"},
        {"id":"3","name":"Gamma","img":"https://img.example/g.jpg"},{"id":"4","title":"Delta"}]}"""
    /**
     * Epsilon carries media_type movie and Zeta has only a name, so Zeta is published as a show.
     */
    private val recommendations = """[{"id":"7","title":"Epsilon","media_type":"movie"},{"id":"8","name":"Zeta"}]"""

    /**
     * Asks for a sync as the page does and hands the page's results to the callbacks as the WebView
     * would, one after the other: Robolectric's content resolver is not safe across threads.
     */
    private fun sync(favoriteResult: String, recommendationsResult: String, favoriteInserts: Int, inserts: Int) {
        bridge.updateChannel("book")
        // Runs the UI-thread task that updateChannel posted; the test expects it to evaluate the
        // page read of recomends_list.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lampa.Storage.get('recomends_list', '');", web.lastEvaluatedJavascript)
        ScriptResultCallback(bridge, "book").onReceiveValue(favoriteResult)
        awaitInserts(favoriteInserts)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(recommendationsResult)
        awaitInserts(inserts)
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, because the inserts happen asynchronously.
     */
    private fun awaitInserts(inserts: Int) {
        for (i in 0 until 500) {
            if (resolver.insertStatements.size >= inserts) return
            Thread.sleep(20)
        }
        throw AssertionError("expected $inserts inserts, got ${resolver.insertStatements.size}")
    }

    private fun inserted(uri: android.net.Uri) = resolver.insertStatements.filter { it.uri == uri }.map(InsertStatement::getContentValues)

    @Test
    fun syncPublishesOneChannelPerListAndReplacesItsPrograms() {
        // The first sync inserts a channel and two programs per list: 3 inserts after the
        // favorites and 6 after the recommendations.
        sync(favorite, recommendations, 3, 6)
        val channels = inserted(TvContract.Channels.CONTENT_URI)
        assertEquals(setOf("book", "recomends"), channels.map { it.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME) }.toSet())
        assertTrue(channels.all { it.getAsString(TvContract.Channels.COLUMN_TYPE) == TvContract.Channels.TYPE_PREVIEW })
        val programs = inserted(PreviewPrograms.CONTENT_URI).associateBy { it.getAsString(PreviewPrograms.COLUMN_TITLE) }
        assertEquals(setOf("Alpha", "Gamma", "Epsilon", "Zeta"), programs.keys)
        val alpha = programs.getValue("Alpha")
        val book = alpha.getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID)
        assertEquals(book, programs.getValue("Gamma").getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID))
        assertNotEquals(book, programs.getValue("Zeta").getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID))
        assertEquals("A film", alpha.getAsString(PreviewPrograms.COLUMN_SHORT_DESCRIPTION))
        // Alpha has no img, so its art is built from poster_path at size w500, while Gamma's img
        // is used as is.
        assertEquals("https://image.tmdb.org/t/p/w500/a.jpg", alpha.getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI))
        assertEquals("https://img.example/g.jpg", programs.getValue("Gamma").getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI))
        val open = Intent.parseUri(alpha.getAsString(PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
        // Alpha has neither a media type nor a name, so its type is movie.
        assertEquals("lampa://atv.pingvi.lampishe/movie/1", open.dataString)
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val gamma = Intent.parseUri(programs.getValue("Gamma").getAsString(PreviewPrograms.COLUMN_INTENT_URI), 0)
        assertEquals("lampa://atv.pingvi.lampishe/tv/3", gamma.dataString)

        // A second sync keeps the channels and replaces their programs.
        sync(favorite, recommendations, 8, 10)
        assertEquals(2, inserted(TvContract.Channels.CONTENT_URI).size)
        // Each sync clears the channel's programs before adding them again.
        assertTrue(resolver.deletedUris.contains(TvContract.buildPreviewProgramsUriForChannel(book)))
    }

    @Test
    fun emptyOrNullResultsSyncNothing() {
        bridge.updateChannel("book")
        shadowOf(Looper.getMainLooper()).idle()
        ScriptResultCallback(bridge, "book").onReceiveValue("null")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("[]")
        // A JSON string where an object or list is expected makes the parse throw, so each task
        // only logs the error.
        FavoriteSyncTask(bridge, "\"\"", "book", 4).run()
        RecommendSyncTask(bridge, 21, "\"\"").run()
        // Gives any background work time to run before checking that the resolver saw no insert,
        // delete or other statement.
        Thread.sleep(200)
        assertTrue(resolver.statements.isEmpty())
    }
}
