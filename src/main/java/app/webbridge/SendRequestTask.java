/*
 * Kotlin no-argument lambda that sends one HTTP request through WebBridge: sendPost when a body is
 * present, sendGet otherwise, and nothing for an empty URL. On any exception it logs on the UI
 * thread, stores the message in preferences under the request id and reports an error status for
 * that id.
 */
package app.webbridge;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.tracking.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SendRequestTask extends Lambda implements Function0 {
    public final int mode;
    public final Object body;
    public final WebBridge bridge;

    public final JSONObject headers;
    public final String url;
    public final int requestId;

    public SendRequestTask(WebBridge bridge, String url, int id, Object body, int mode, JSONObject headers) {
        super(0);
        this.url = url;
        this.body = body;
        this.bridge = bridge;
        this.requestId = id;
        this.mode = mode;
        this.headers = headers;
    }

    @Override
    public final Object invoke() {
        int requestId = this.requestId;
        WebBridge bridge = this.bridge;
        String url = this.url;
        try {
            // POST when a body is given, GET otherwise
            if (url.length() > 0 && this.body != null && !Boolean.FALSE.equals(this.body)) {
                bridge.sendPost(url, requestId, this.body, this.mode, this.headers);
            } else if (url.length() > 0) {
                bridge.sendGet(url, requestId, this.mode, this.headers);
            }
        } catch (Exception e) {
            Activity activity = bridge.activity;
            if (activity != null) {
                activity.runOnUiThread(new LogErrorTask(e, 1));
            }
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            // Keyed by the request id as a string, e.g. id 7 is stored under "7", replacing any
            // earlier message for that id.
            editor.putString(String.valueOf(requestId), e.getMessage());
            editor.apply();
            bridge.sendStatus("error", requestId);
        }
        return Unit.INSTANCE;
    }
}
