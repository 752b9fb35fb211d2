// Stand-in for the speech-input library's logger (no registry serves that library).
package app.voice;

import android.util.Log;

public final class SpeechLog {
    public enum LogLevel { DEBUG, OFF }

    public static LogLevel logLevel = LogLevel.OFF;

    public static void debug(String tag, String message) {
        if (logLevel == LogLevel.DEBUG) {
            Log.d(tag, message);
        }
    }
}
