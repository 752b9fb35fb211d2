/*
 * Checks crash reporting under Robolectric. After the test installs a recording handler and
 * ActivityTracker and MainActivity are created, the default uncaught-exception handler finishes
 * the current activity, starts ErrorActivity with the stack trace and a lifecycle log, and passes
 * the exception on to the recording handler. A second crash while the report is opening only
 * reaches the recording handler. Other tests check how ErrorActivity renders the report, that back
 * reopens MainActivity, and that the tracker keeps only the latest 50 events.
 */
package app.tracking

import android.content.Intent
import android.widget.TextView
import atv.pingvi.lampishe.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.norlanor.lampa.ui.ErrorActivity
import ru.norlanor.lampa.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    /**
     * The Robolectric application; its shadow records the activities started during a test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before a test replaces the handler, so
     * restoreHandler can put it back and a test's handler does not leak into later tests in the
     * same JVM.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(original)

    /**
     * Runs ErrorActivity through its full setup with the given intent and returns the text shown
     * in its stackTrace view.
     */
    private fun report(intent: Intent): String =
        Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
            .findViewById<TextView>(R.id.stackTrace)!!.text.toString()

    @Test
    fun crashOpensTheReportOnceAndHandsTheExceptionOn() {
        val received = mutableListOf<Throwable>()
        // Records every exception that is handed on, so the test can count deliveries to the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> received += e }
        ActivityTracker(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val crash = IllegalStateException("boom")
        // Calls the handler directly on the test thread instead of throwing, so the test keeps
        // running after the crash.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, received.single())
        assertTrue(main.isFinishing)
        // nextStartedActivity takes the oldest recorded start off the queue, so the later null
        // check sees only starts made after this one.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(intent.getStringExtra("EXTRA_STACK_TRACE")!!.startsWith("java.lang.IllegalStateException: boom"))
        val log = intent.getStringExtra("EXTRA_ACTIVITY_LOG")!!.lines()
        // Only the part after "MainActivity " is compared, so whatever precedes it on each line is
        // not pinned; setup() drives created, started and resumed in that order.
        assertEquals(listOf("created", "started", "resumed"), log.map { it.substringAfter("MainActivity ") })

        // A crash while the report opens goes straight to the previous handler.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // A count of 2 means the second exception was still handed on, and the null that follows
        // means no second report was started.
        assertEquals(2, received.size)
        assertNull(shadowOf(app).nextStartedActivity)

        val text = report(intent)
        for (line in listOf("Build version: 1.0", "Current date: ", "Device: ", "OS version: Android ",
                "Stack trace:", "IllegalStateException: boom", "User actions: ", "MainActivity resumed")) {
            assertTrue(line, text.contains(line))
        }
    }

    @Test
    fun reportWithoutLogHasNoUserActionsAndBackReopensMainActivity() {
        val controller = Robolectric.buildActivity(ErrorActivity::class.java,
            Intent(app, ErrorActivity::class.java).putExtra("EXTRA_STACK_TRACE", "trace")).setup()
        val text = controller.get().findViewById<TextView>(R.id.stackTrace)!!.text.toString()
        // Without a log, the report ends with the "Stack trace:" header, two spaces, a newline and
        // the raw trace.
        assertTrue(text.endsWith("Stack trace:  \ntrace"))
        assertFalse(text.contains("User actions"))
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun keepsTheLatest50EventsAndTheCurrentActivity() {
        val tracker = ActivityTracker(app)
        // The listener's callbacks are called directly; the activity built without setup() is
        // never driven through its own lifecycle.
        val listener = ActivityLifecycleListener(tracker)
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        listener.onActivityResumed(main)
        // 1 resumed event plus 60 paused events gives 61. Only 50 remain and all are paused, so
        // the oldest are dropped first, while currentActivity still holds the activity from the
        // resumed event.
        repeat(60) { listener.onActivityPaused(main) }
        assertEquals(50, tracker.recentEvents.size)
        assertTrue(tracker.recentEvents.all { it.step == "paused" })
        assertSame(main, tracker.currentActivity.get())
        assertEquals(tracker.recentEvents.last.time, tracker.lastEventTime)
    }
}
