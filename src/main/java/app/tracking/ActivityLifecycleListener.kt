/*
 * Feeds an ActivityTracker from the application's activity callbacks: each callback appends a
 * timestamped TrackingEvent and updates lastEventTime, while created, resumed and destroyed also
 * keep currentActivity on the latest activity. CrashHandler reads both for its report.
 */
package app.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Records each lifecycle step of each activity, keeping the latest 50. */
class ActivityLifecycleListener(private val tracker: ActivityTracker) : Application.ActivityLifecycleCallbacks {

    private fun record(activity: Activity, step: String) {
        val now = System.currentTimeMillis()
        synchronized(tracker.recentEvents) {
            // Dropping the oldest before adding keeps at most 50 events; the lock is the list
            // itself, which CrashHandler also holds while it reads.
            if (tracker.recentEvents.size >= 50) tracker.recentEvents.removeFirst()
            tracker.recentEvents.addLast(TrackingEvent(now, activity.javaClass.simpleName, step))
        }
        tracker.lastEventTime = now
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        tracker.currentActivity = WeakReference(activity)
        record(activity, "created")
    }

    override fun onActivityStarted(activity: Activity) = record(activity, "started")

    override fun onActivityResumed(activity: Activity) {
        tracker.currentActivity = WeakReference(activity)
        record(activity, "resumed")
    }

    override fun onActivityPaused(activity: Activity) = record(activity, "paused")

    override fun onActivityStopped(activity: Activity) = record(activity, "stopped")

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        record(activity, "saved state")

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the current one, so an older activity dying
        // after a newer one resumed leaves the newer one in place.
        if (tracker.currentActivity.get() === activity) tracker.currentActivity = WeakReference(null)
        record(activity, "destroyed")
    }
}
