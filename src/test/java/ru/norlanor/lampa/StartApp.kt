/*
 * Runs app start as a JUnit test that prints instead of asserting: the settings the application
 * derived, the class of the crash handler, and then the view tree of MainActivity's content. A
 * "host" system property, when given, is saved to the preferences before anything is printed or
 * built.
 */
package ru.norlanor.lampa

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.tracking.AppSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.norlanor.lampa.ui.MainActivity

/** Starts the app under Robolectric and prints what its screen holds (README: "Start the app"). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Without the property, the stored host is left as it is.
        System.getProperty("host")?.let { AppSettings.preferences.edit().putString("host", it).apply() }
        println("App.onCreate: host=${AppSettings.host()} leanback=${AppSettings.isLeanback} " +
            "fireTv=${AppSettings.isFireTv} androidTv=${AppSettings.isAndroidTv} " +
            "crash handler=${Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.name}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("On screen: ${activity.javaClass.simpleName}")
        print(activity.window.decorView.findViewById<View>(android.R.id.content)!!, "  ")
    }

    /**
     * Walks the tree depth-first, adding two spaces per level. Views that are INVISIBLE or GONE
     * are marked hidden, and a WebView also shows its last loaded URL and the class of its
     * "AndroidJS" interface, or null if there is none.
     */
    private fun print(view: View, indent: String) {
        val visibility = if (view.visibility == View.VISIBLE) "" else " (hidden)"
        val extra = if (view is WebView) " url=${shadowOf(view).lastLoadedUrl} bridge=" +
            shadowOf(view).getJavascriptInterface("AndroidJS")?.javaClass?.name else ""
        println("$indent${view.javaClass.simpleName}$visibility$extra")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
