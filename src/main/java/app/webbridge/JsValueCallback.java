/*
 * Handles string results of WebView script evaluations, branching on kind. Kind 0 carries a
 * WebBridge and starts a RecommendSyncTask thread for the evaluated list; other kinds carry a
 * MainActivity and either stop the screensaver slideshow on a "true" result or navigate back.
 */
package app.webbridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.tasks.RecommendSyncTask;

import ru.norlanor.lampa.ui.MainActivity;

public final class JsValueCallback implements ValueCallback {
    public final int kind;
    /**
     * A WebBridge for kind 0 and a MainActivity otherwise; the casts in onReceiveValue depend on
     * this pairing.
     */
    public final Object value;

    public JsValueCallback(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        switch (this.kind) {
            case 0:
                WebBridge bridge = (WebBridge) this.value;
                // Results of ten characters or fewer, such as a quoted empty string, start no
                // sync.
                if (result.length() > 10) {
                    RecommendSyncTask task = new RecommendSyncTask(bridge, 21, result);
                    new Thread(task).start();
                    return;
                }
                return;
            default:
                MainActivity activity = (MainActivity) this.value;
                if ("true".equals(result)) {
                    WebView webView = activity.webView;
                    if (webView != null) {
                        webView.evaluateJavascript("Lampa.Screensaver.stopSlideshow()", new IgnoreResultCallback(5));
                        return;
                    }
                    return;
                }
                // WebView history takes priority over backLampa.
                WebView webView = activity.webView;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                WebBridge webBridge = activity.webBridge;
                if (webBridge != null) {
                    webBridge.backLampa();
                    return;
                }
                return;
        }
    }
}
