/*
 * Exercises the JavaScript bridge of MainActivity's WebView under Robolectric: HTTP requests made
 * for the page, the trust check used by those requests, back-button handling and voice input.
 * Results are read from the WebView shadow's last evaluated script and from bridge.getResp, after
 * the main looper has run its queued work. Requests finish asynchronously, so request() polls
 * until a status script for its id appears.
 */
package app.webbridge

import android.Manifest.permission.RECORD_AUDIO
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import app.network.ApiRequest
import atv.pingvi.lampishe.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import ru.norlanor.lampa.ui.MainActivity
import java.net.InetSocketAddress
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own MainActivity, bridge
     * and WebView shadow.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = activity.webBridge!!
    private val web = shadowOf(activity.webView)
    /**
     * A getter, so the visibility is read again on every access.
     */
    private val speechLayout get() = activity.findViewById<View>(R.id.speechLayout)!!.visibility

    /**
     * Runs the tasks queued on Robolectric's main looper, so work the bridge posts there is done
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sends a page request and returns the status script and what was stored under the id. */
    private fun request(json: String, id: Int): Pair<String, String> {
        // httpReq returns before the answer arrives. The loop tries 500 times with 20 ms sleeps,
        // about 10 seconds, and idles the looper each round so a posted status script can run.
        bridge.httpReq(json, id)
        for (i in 0 until 500) {
            idle()
            val script = web.lastEvaluatedJavascript ?: ""
            // Only a script starting with httpStatus(<id>, ends the wait, so a status left over
            // from another id is ignored; the stored answer is looked up by the id as a string.
            if (script.startsWith("httpStatus($id,")) return script to bridge.getResp("$id")
            Thread.sleep(20)
        }
        throw AssertionError("no status for request $id")
    }

    @Test
    fun pageRequestsStoreTheAnswerByIdAndSendTheStatus() {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // POST bodies are echoed with the Content-Type the request carried, so the assertions can
        // see how post_data and headers were sent; any other method gets "hello".
        server.createContext("/") { exchange ->
            val body = if (exchange.requestMethod == "POST") {
                "echo ${exchange.requestHeaders.getFirst("Content-Type")} " + exchange.requestBody.readBytes().decodeToString()
            } else "hello"
            // The fixed total of 1234 in this header is what mode 1 is expected to store.
            exchange.responseHeaders.add("Content-Range", "bytes 0-4/1234")
            // The length is counted in chars, which equals the byte count only because these
            // bodies are ASCII.
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        try {
            // With post_data false, the request gets "hello" back, and the status script carries
            // the code "200" as a quoted string.
            assertEquals("httpStatus(1, \"200\")" to "hello", request("""{"url":"$url","post_data":false}""", 1))
            assertEquals("echo application/x-www-form-urlencoded q=1", request(
                """{"url":"$url","post_data":"q=1","headers":{"Content-Type":"application/x-www-form-urlencoded"}}""", 2).second)
            // An object post_data arrives as JSON text with application/json, even though no
            // header was given.
            assertEquals("echo application/json {\"a\":1}", request("""{"url":"$url","post_data":{"a":1}}""", 3).second)
            // Mode 1 stores the size from Content-Range instead of the body.
            assertEquals("1234", request("""{"url":"$url","mode":1}""", 4).second)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableUrlStoresTheErrorTextAndSendsError() {
        // Nothing normally listens on loopback port 1, so the connection fails; the status is
        // "error" and the stored text is the error message, which names the host and port.
        val (status, stored) = request("""{"url":"http://127.0.0.1:1/"}""", 5)
        assertEquals("httpStatus(5, \"error\")", status)
        assertTrue(stored, stored.contains("127.0.0.1:1"))
    }

    @Test
    fun pageRequestsRefuseACertificateThatThePlatformDoesNotTrust() {
        val selfSigned = """
            -----BEGIN CERTIFICATE-----
            MIIBQTCB6KADAgECAgkAiNUwl2AtnYYwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJ
            bG9jYWxob3N0MCAXDTI2MTIxMzAxNTcyMFoYDzIxMjYxMTE5MDE1NzIwWjAUMRIw
            EAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARt7XyG
            jCQVY8mX4MjKJIW6rIl5s5EjnRjoyUT5c9oF8Gp8OJrFk75rge3D/dkGkREDcKE5
            fxiNDsfM/ZJYKjO5oyEwHzAdBgNVHQ4EFgQU7J6NIhPNdj8rIjnQ6lraEuRjQ88w
            CgYIKoZIzj0EAwIDSAAwRQIhAKZ4YT250wUiyrG6w3CSLdMIBjfJHnLLfzZpeFwv
            MOwqAiBjvTBHVtydOxe4/DMKRPj3jfw8LQ5IbMPOgCQCYrE4XA==
            -----END CERTIFICATE-----
        """.trimIndent()
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(selfSigned.byteInputStream()) as X509Certificate
        // The trust manager that every request puts on the shared client checks like the platform's.
        assertThrows(CertificateException::class.java) {
            // ApiRequest is built only to reach its trustManager; a self-signed certificate is not
            // issued by any trusted root, so checkServerTrusted throws.
            ApiRequest("https://localhost/", null).trustManager.checkServerTrusted(arrayOf(cert), "ECDHE_ECDSA")
        }
    }

    @Test
    fun backStopsTheSlideshowThenGoesBackInHistoryThenHandsBackToThePage() {
        // Presses back, then answers the bridge's pending script evaluation with the given value,
        // as if the page had replied whether the screensaver is on, then idles so the follow-up
        // runs.
        fun back(screensaver: String) {
            activity.onBackPressedDispatcher.onBackPressed()
            web.lastEvaluatedJavascriptCallback.onReceiveValue(screensaver)
            idle()
        }
        // "true": the bridge stops the slideshow instead of navigating.
        back("true")
        assertEquals("Lampa.Screensaver.stopSlideshow()", web.lastEvaluatedJavascript)
        web.setCanGoBack(true)
        // "false" with history available: the WebView goes back once.
        back("false")
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        // "false" with no history: goBack is not called again, and the page is told with
        // backPressed().
        back("false")
        assertEquals(1, web.goBackInvocations)
        assertEquals("backPressed()", web.lastEvaluatedJavascript)
    }

    @Test
    fun voiceInputShowsThePanelAndSendsTheRecognisedText() {
        // The permission is granted up front so voiceStart does not ask for it.
        shadowOf(activity.application).grantPermissions(RECORD_AUDIO)
        // Registering a service with the RecognitionService filter makes
        // SpeechRecognizer.isRecognitionAvailable report true.
        val service = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(activity.packageManager).apply {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
        bridge.voiceStart()
        idle()
        assertEquals(View.VISIBLE, speechLayout)
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("star harbor")) }
        // Simulates the recogniser returning one result; the first string reaches the page quoted,
        // and the panel is hidden again.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        idle()
        assertEquals("voiceResult(\"star harbor\")", web.lastEvaluatedJavascript)
        assertEquals(View.GONE, speechLayout)
    }

    @Test
    fun voiceInputWithoutRecogniserReportsEmptyAndDenialDoesNothing() {
        shadowOf(activity.application).grantPermissions(RECORD_AUDIO)
        // No recognition service is registered in this test, so listening cannot start: the panel
        // stays hidden, the page gets an empty result and a toast is shown.
        bridge.voiceStart()
        idle()
        assertEquals(View.GONE, speechLayout)
        assertEquals("voiceResult(\"\")", web.lastEvaluatedJavascript)
        assertEquals("Your Device Doesn't Support Speech Input", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.application).denyPermissions(RECORD_AUDIO)
        // Reset so the final check counts only toasts from the denied attempt.
        ShadowToast.reset()
        bridge.voiceStart()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the permission request the activity made with a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(View.GONE, speechLayout)
        assertFalse(ShadowToast.shownToastCount() > 0)
    }
}
