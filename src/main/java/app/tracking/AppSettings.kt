package app.tracking

import android.content.SharedPreferences
import android.os.Build

/**
 * Settings and device flags that App fills before any activity starts.
 */
object AppSettings {
    /**
     * Must be set before first use. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var preferences: SharedPreferences
    @JvmField
    var isFireTv = false
    @JvmField
    var isLeanback = false
    @JvmField
    var isAndroidTv = false

    /** Host of the web UI, without a scheme; the "host" setting overrides it. */
    @JvmStatic
    fun host(): String = preferences.getString("host", null) ?: "localhost"

    @JvmStatic
    fun userAgent(): String =
        "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

    @JvmStatic
    fun referer(): String = "https://${host()}/"

    /** Package id saved as "default_player" by the player chooser, or "" when none. */
    @JvmStatic
    fun getDefaultPlayer(): String = preferences.getString("default_player", null) ?: ""
}
