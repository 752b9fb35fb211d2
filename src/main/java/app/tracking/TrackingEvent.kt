package app.tracking

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One lifecycle step of one activity, as the crash report lists it. */
data class TrackingEvent(val time: Long, val activity: String, val step: String) {
    /**
     * Locale.ROOT keeps the digits independent of the user's locale. The time is shown in the
     * device's default time zone.
     */
    override fun toString(): String =
        "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date(time))} $activity $step"
}
