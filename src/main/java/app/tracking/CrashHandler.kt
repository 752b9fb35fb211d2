package app.tracking

import android.content.Intent
import ru.norlanor.lampa.ui.ErrorActivity
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Opens the crash report for an uncaught exception, then hands the exception on to the handler it
 * replaced.
 */
class CrashHandler(
    private val tracker: ActivityTracker,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (tracker.active) {
            // Reports once: a crash while the report opens goes straight to the previous handler.
            tracker.active = false
            tracker.lastEventTime = System.currentTimeMillis()
            val stackTrace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
            val activityLog = synchronized(tracker.recentEvents) { tracker.recentEvents.joinToString("\n") }
            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // removes the activities of the crashed task.
            val intent = Intent(tracker.application, ErrorActivity::class.java)
                .putExtra("EXTRA_STACK_TRACE", stackTrace)
                .putExtra("EXTRA_ACTIVITY_LOG", activityLog)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            tracker.application.startActivity(intent)
            tracker.currentActivity.get()?.finish()
        }
        // Runs whether or not a report was opened. With no previous handler, nothing more happens.
        previous?.uncaughtException(thread, throwable)
    }
}
