/*
 * Hosts the web UI: onCreate configures the WebView, adds the WebBridge as AndroidJS and routes
 * the back key to the page. open loads the page; it is called from onCreate and again from
 * onNewIntent, so a later home-screen intent reloads the page for its card.
 */
package ru.norlanor.lampa.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.tracking.AppSettings
import app.webbridge.JsValueCallback
import app.webbridge.WebBridge
import app.webbridge.WebViewTask
import atv.pingvi.lampishe.R

/** The start screen: the web UI in a WebView, with WebBridge as its JavaScript interface. */
class MainActivity : AppCompatActivity() {
    @JvmField
    var webView: WebView? = null
    @JvmField
    var webBridge: WebBridge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val view = findViewById<WebView>(R.id.webView)!!
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        view.webViewClient = WebViewClient()
        webView = view
        // Made here, before the activity starts, as it registers its activity-result launchers.
        val bridge = WebBridge(this, view)
        webBridge = bridge
        view.addJavascriptInterface(bridge, "AndroidJS")

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            @Suppress("UNCHECKED_CAST")
            override fun handleOnBackPressed() {
                // Back first asks the page whether its slideshow is running; the answer goes to
                // JsValueCallback rather than closing the activity here.
                view.evaluateJavascript("Lampa.Screensaver.isSlideshowRunning()", JsValueCallback(1, this@MainActivity) as ValueCallback<String>)
            }
        })
        open(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        open(intent)
    }

    /** Loads the web UI; a lampa://atv.pingvi.lampishe/<type>/<id> intent hands that card to the page. */
    private fun open(intent: Intent?) {
        var url = "https://${AppSettings.host()}/"
        val segments = intent?.data?.pathSegments
        if (intent?.action == Intent.ACTION_VIEW && segments != null && segments.size >= 2) {
            url += "?card=${segments[1]}&media=${segments[0]}"
        }
        WebViewTask(webBridge, url, 1).run()
    }
}
