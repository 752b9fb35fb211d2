/*
 * Checks app start under Robolectric: the application installs CrashHandler as the default
 * uncaught-exception handler, and MainActivity loads the saved host over https with a WebBridge
 * attached to the WebView as "AndroidJS".
 */
package ru.norlanor.lampa

import android.os.Looper
import app.tracking.AppSettings
import app.tracking.CrashHandler
import app.webbridge.WebBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.norlanor.lampa.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appFillsSettingsAndMainActivityLoadsTheHostWithTheBridge() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        AppSettings.preferences.edit().putString("host", "127.0.0.1:8080").apply()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets work queued on the main looper run before the WebView is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(activity.webView)
        assertEquals("https://127.0.0.1:8080/", web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("AndroidJS") is WebBridge)
    }
}
