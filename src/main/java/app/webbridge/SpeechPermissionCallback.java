/*
 * Handles a permission result: when granted it shows the speech overlay and starts listening
 * through SpeechManager with the bridge's speech listener; when denied it does nothing.
 */
package app.webbridge;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.voice.SpeechManager;

import atv.pingvi.lampishe.R;

import net.gotev.speech.ui.SpeechProgressView;

import ru.norlanor.lampa.ui.MainActivity;

public final class SpeechPermissionCallback implements ActivityResultCallback {
    public final MainActivity activity;
    public final WebBridge bridge;

    public SpeechPermissionCallback(MainActivity activity, WebBridge bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }

    @Override
    public final void onActivityResult(Object result) {
        Boolean isGranted = (Boolean) result;
        MainActivity ctx = this.activity;
        WebBridge bridge = this.bridge;
        // The result is unboxed directly; a denied result leaves the layout untouched.
        if (isGranted) {
            ctx.findViewById(R.id.speechLayout).setVisibility(View.VISIBLE);
            try {
                Log.d("VOICE", "startListening");
                SpeechProgressView progress = ctx.findViewById(R.id.progress);
                SpeechManager.getInstance().startListening(progress, bridge.speechListener);
            } catch (Exception e) {
                // If starting fails, the overlay is hidden again, JavaScript receives an empty
                // voiceResult, and a toast reports missing speech support.
                ctx.findViewById(R.id.speechLayout).setVisibility(View.GONE);
                bridge.callJs("voiceResult", "");
                Toast.makeText(ctx, "Your Device Doesn't Support Speech Input", Toast.LENGTH_LONG).show();
            }
        }
    }
}
