package app.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/**
 * Main activity tracker that ties everything together: installs the crash
 * handler and registers the activity lifecycle listener.
 */
class ActivityTracker(context: Context) {
    
    /**
     * Cast throws ClassCastException if applicationContext is not an Application.
     */
    @JvmField
    val application = context.applicationContext as Application
    @JvmField
    var currentActivity: WeakReference<Activity?> = WeakReference(null)
    @JvmField
    var active = true
    @JvmField
    val recentEvents = ArrayDeque<TrackingEvent>(50)
    @JvmField
    var lastEventTime = 0L
    
    init {
        // Install crash handler
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Captured before replacing so CrashHandler can pass uncaught exceptions on to the
        // previous handler; reading it after the set call would return CrashHandler itself.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(this, defaultHandler)
        )
        
        // Register lifecycle listener
        application.registerActivityLifecycleCallbacks(ActivityLifecycleListener(this))
    }
}
