/*
 * Runs one of three actions chosen by kind: a reset toast, a microphone-permission request that
 * first stops any active recognition, or clearing and destroying the WebView before exiting the
 * process.
 */
package app.webbridge;

import android.webkit.WebView;
import android.widget.Toast;

import app.recognition.RecognitionSession;
import app.voice.SpeechLog;
import app.voice.SpeechManager;

import atv.pingvi.lampishe.R;

import java.util.Date;

public final class AppActionTask implements Runnable {
    /**
     * 0 shows the toast, 1 handles voice input, and any other value clears the WebView and exits.
     */
    public final int kind;
    public final WebBridge bridge;

    public AppActionTask(WebBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        WebBridge bridge = this.bridge;
        switch (this.kind) {
            case 0:
                Toast.makeText(bridge.activity, R.string.default_player_resetted, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // Stop an active recognition unless the last action was too recent, then ask for the microphone
                if (SpeechManager.getInstance().session.isListening) {
                    RecognitionSession session = SpeechManager.getInstance().session;
                    if (session.isListening) {
                        // A stop within transitionMinimumDelay ms of the last action is only
                        // logged; with the last action at 1000 and a delay of 500, a stop is
                        // accepted only after 1500.
                        if (new Date().getTime() <= session.lastActionTimestamp + session.transitionMinimumDelay) {
                            SpeechLog.debug(RecognitionSession.class.getSimpleName(),
                                    "Hey man calm down! Throttling stop to prevent disaster!");
                        } else {
                            // The flag and timestamp change before finishListening so a repeated
                            // toggle is throttled from this moment.
                            session.isListening = false;
                            session.lastActionTimestamp = new Date().getTime();
                            session.finishListening();
                        }
                    }
                }
                bridge.permissionRequester.launch("android.permission.RECORD_AUDIO");
                return;
            default:
                WebView webView = bridge.webView;
                webView.clearCache(true);
                webView.destroy();
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
    }
}
