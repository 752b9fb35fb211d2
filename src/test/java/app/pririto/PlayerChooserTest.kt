/*
 * Drives the player chooser through the real WebBridge under Robolectric. Each test installs fake
 * packages in the shadow package manager, calls openPlayer, flushes the main looper and finds the
 * dialog by its player tag. The first test follows a pick saved as default, the result going back
 * to the page, the default opening at once, and a reset. The second covers a saved default that is
 * no longer installed, and a long press.
 */
package app.pririto

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.tracking.AppSettings
import atv.pingvi.lampishe.databinding.PlayerListBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.norlanor.lampa.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class PlayerChooserTest {
    /**
     * Each test gets a freshly set up MainActivity, so bridge is the one its onCreate made.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = activity.webBridge!!
    private val url = "https://example.com/film.mp4"

    /**
     * DialogFragment.show commits its transaction later, so the tests idle the main looper before
     * looking for the dialog or its results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun install(packageName: String, label: String, answersVideo: Boolean) {
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        if (answersVideo) {
            val component = ComponentName(packageName, "$packageName.Play")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
                addDataType("video/*")
            })
        }
    }

    /** Opens the chooser through the bridge; returns the dialog, or null when it closed at once. */
    private fun open(): PririToDialog? {
        // The extras give parseExtra a string, an int and an array.
        bridge.openPlayer(url, """{"title":"Film","position":42,"subs":["a.srt"]}""")
        idle()
        return activity.supportFragmentManager.findFragmentByTag("player") as PririToDialog?
    }

    private fun names(dialog: PririToDialog) = dialog.players.map { it.name }

    @Test
    fun listsPlayersAndOpensTheTappedOneRememberingTheDefault() {
        install("com.example.zeta", "Zeta Player", answersVideo = true)
        install("org.videolan.vlc", "VLC", answersVideo = false)
        install("com.estrongs.android.pop", "Explorer", answersVideo = true)
        val dialog = open()!!
        assertEquals(listOf("VLC", "Zeta Player"), names(dialog))
        val binding = dialog.binding.value as PlayerListBinding
        assertEquals(2, binding.listView.adapter.count)

        binding.checkBox.isChecked = true
        // Position 1 is Zeta Player, since the list reads VLC then Zeta Player; the checked box
        // makes this pick the default.
        binding.listView.onItemClickListener!!.onItemClick(binding.listView, null, 1, 1)
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertEquals("video/*", started.type)
        assertEquals("com.example.zeta", started.`package`)
        assertEquals("Film", started.getStringExtra("title"))
        // 42 is an Integer in the JSON, so parseExtra puts it as an int, and subs becomes a String
        // array.
        assertEquals(42, started.getIntExtra("position", 0))
        assertEquals("a.srt", started.getStringArrayExtra("subs")!![0])
        assertEquals("com.example.zeta", AppSettings.getDefaultPlayer())
        assertNull(activity.supportFragmentManager.findFragmentByTag("player"))

        // The player's result goes back to the page.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent())
        idle()
        // Activity.RESULT_OK is -1, which waitResult passes to the page as the string "-1".
        assertEquals("playerResult(\"-1\")", shadowOf(activity.webView).lastEvaluatedJavascript)

        // The default opens at once.
        open()
        // With a saved default, opening starts that player straight away.
        assertEquals("com.example.zeta", shadowOf(activity).nextStartedActivityForResult.intent.`package`)

        // After a reset the list shows again.
        bridge.clearDefaultPlayer()
        idle()
        assertEquals("Default player reset", ShadowToast.getTextOfLatestToast())
        assertEquals("", AppSettings.getDefaultPlayer())
        assertEquals(listOf("VLC", "Zeta Player"), names(open()!!))
    }

    @Test
    fun defaultPlayerNoLongerInstalledLeavesTheListAndLongPressTogglesARow() {
        install("com.example.zeta", "Zeta Player", answersVideo = true)
        // A default whose package is not installed is ignored: the list shows and no activity is
        // started.
        AppSettings.preferences.edit().putString("default_player", "com.example.gone").apply()
        val dialog = open()!!
        assertEquals(listOf("Zeta Player"), names(dialog))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val listView = (dialog.binding.value as PlayerListBinding).listView
        val row = listView.adapter.getView(0, null, listView)
        listView.onItemLongClickListener!!.onItemLongClick(listView, row, 0, 0)
        assertFalse(row.isEnabled)
    }
}
