/*
 * On application start it creates an ActivityTracker, raises the speech library's log level to
 * DEBUG, and fills the shared AppSettings object with the app's private preferences and three
 * device flags, so anything that reads AppSettings depends on this onCreate having run first.
 */
package ru.norlanor.lampa

import android.content.Context
import android.content.pm.PackageManager
import app.tracking.ActivityTracker
import app.tracking.AppSettings
import app.voice.SpeechLog

class App : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        ActivityTracker(applicationContext)
        // Guarded by the SpeechLog class lock, as the speech library sets its log level.
        synchronized(SpeechLog::class.java) {
            SpeechLog.logLevel = SpeechLog.LogLevel.DEBUG
        }
        AppSettings.preferences =
            applicationContext.getSharedPreferences(
                "${applicationContext.packageName}_preferences",
                Context.MODE_PRIVATE
            )
        AppSettings.isFireTv =
            applicationContext.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
        AppSettings.isLeanback =
            applicationContext.packageManager.hasSystemFeature("android.software.leanback")
        // Android TV is detected by whether the launcher package is installed: getPackageInfo
        // throws NameNotFoundException when the package is absent, which maps to false.
        AppSettings.isAndroidTv =
            try {
                applicationContext.packageManager.getPackageInfo(
                    "com.google.android.apps.tv.launcherx",
                    PackageManager.GET_META_DATA
                )
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
    }
}
