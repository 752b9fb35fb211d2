/*
 * Shows a crash report. One text view lists the build version, the current time, the device, the
 * OS version, the stack trace passed in the intent and, when present, a log of user actions.
 * Pressing back opens MainActivity and finishes this screen.
 */
package ru.norlanor.lampa.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import atv.pingvi.lampishe.databinding.ErrorActivityBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ErrorActivity : AppCompatActivity() {
    private lateinit var binding: ErrorActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                startActivity(Intent(this@ErrorActivity, MainActivity::class.java).putExtras(Bundle()))

                // Calling finish keeps the error screen off the back stack once MainActivity has
                // started.
                finish()
            }
        })

        binding = ErrorActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set in raw pixels, so the size ignores the user's font scale.
        binding.stackTrace.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f)

        binding.stackTrace.text = buildString {
            appendLine("Build version: ${try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (ex: Exception) {
                "Unknown"
            }} ")
            // The time uses the device's default time zone.
            appendLine("Current date: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())}")

            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids repeating the maker: Google with Pixel 7 gives GOOGLE Pixel 7, while a model
            // that already starts with the maker is only uppercased.
            val deviceName = if (model.startsWith(manufacturer, ignoreCase = true)) {
                model.uppercase()
            } else {
                manufacturer.uppercase() + ' ' + model
            }
            appendLine("Device: $deviceName")
            appendLine("OS version: Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            appendLine("Stack trace:  ")
            // If the extra is missing, the text null is appended.
            append(intent.getStringExtra("EXTRA_STACK_TRACE"))

            val activityLog = intent.getStringExtra("EXTRA_ACTIVITY_LOG")
            if (activityLog != null) {
                // Starts with a line break because the stack trace is appended without one.
                appendLine("\nUser actions: ")
                append(activityLog)
            }
        }
    }


}
