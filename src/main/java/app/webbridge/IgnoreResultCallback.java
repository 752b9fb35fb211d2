/*
 * ValueCallback that discards a script evaluation result; kind is stored but not read by the
 * callback.
 */
package app.webbridge;

import android.webkit.ValueCallback;

public final class IgnoreResultCallback implements ValueCallback {
    public final int kind;

    public IgnoreResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // The script result is not used
    }
}
