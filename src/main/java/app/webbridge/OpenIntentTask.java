/*
 * Builds an ACTION_VIEW intent for a media URL once a player id arrives through onPlayerChosen or
 * invoke, choosing the MIME type, letting WebBridge.parseExtra add extras, logging steps to the JS
 * console and launching it through the bridge's waitResult launcher.
 */
package app.webbridge;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import callback.PlayerCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class OpenIntentTask extends Lambda implements Function1, PlayerCallback {
    public final String url;
    public final WebBridge bridge;
    public final String extras;

    public OpenIntentTask(WebBridge bridge, String url, String extras) {
        super(1);
        this.url = url;
        this.bridge = bridge;
        this.extras = extras;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            String id = (String) obj;
            String url = this.url;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW");
            WebBridge webBridge = this.bridge;
            webBridge.JsConsole("[" + id + "] open " + url);
            intent.setDataAndType(uri,
                    "com.brouken.player".equals(id) || !StringsKt.endsWith(url, ".m3u8", false) ? "video/*"
                    : "application/vnd.apple.mpegurl");
            // A null extras string is parsed as an empty object; malformed JSON throws and is
            // rethrown unchanged.
            Intent playerIntent = webBridge.parseExtra(intent, new JSONObject(this.extras == null ? "{}" : this.extras), id);
            webBridge.JsConsole("[" + id + "] intent prepared");
            webBridge.waitResult.launch(playerIntent);
            return Unit.INSTANCE;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void onPlayerChosen(String id) {
        invoke(id);
    }

    // Rethrows any exception, checked or not, unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
