/*
 * Runnable that drives the bridge's WebView by kind: 0 reads favorites and the recommendation list
 * from Lampa storage, 1 loads payload as a URL, and any other kind evaluates payload as a script
 * and ignores its result. Each case does nothing when the WebView is null.
 */
package app.webbridge;

import android.webkit.WebView;

public final class WebViewTask implements Runnable {
    public final int kind;
    public final WebBridge bridge;
    /**
     * For kind 0 this is the what tag passed to ScriptResultCallback; otherwise it is the URL or
     * the script.
     */
    public final String payload;

    public WebViewTask(WebBridge bridge, String payload, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String payload = this.payload;
        WebBridge bridge = this.bridge;
        switch (this.kind) {
            case 0:
                WebView webView = bridge.webView;
                if (webView != null) {
                    webView.evaluateJavascript("Lampa.Storage.get('favorite', '');", new ScriptResultCallback(bridge, payload));
                }
                // The second read does not wait for the first one's callback.
                if (webView != null) {
                    webView.evaluateJavascript("Lampa.Storage.get('recomends_list', '');", new JsValueCallback(0, bridge));
                    return;
                }
                return;
            case 1:
                WebView webView2 = bridge.webView;
                if (webView2 != null) {
                    webView2.loadUrl(payload);
                    return;
                }
                return;
            default:
                WebView webView3 = bridge.webView;
                if (webView3 != null) {
                    webView3.evaluateJavascript(payload, new IgnoreResultCallback(2));
                    return;
                }
                return;
        }
    }
}
