/*
 * Receives the favorites value read from Lampa storage and, unless it is the literal "null",
 * starts a FavoriteSyncTask thread with it and the what tag.
 */
package app.webbridge;

import android.webkit.ValueCallback;

import app.tasks.FavoriteSyncTask;

public final class ScriptResultCallback implements ValueCallback {
    public final WebBridge bridge;
    public final String what;

    public ScriptResultCallback(WebBridge bridge, String what) {
        this.bridge = bridge;
        this.what = what;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String json = (String) obj;
        if (!"null".equals(json)) {
            FavoriteSyncTask task = new FavoriteSyncTask(this.bridge, json, this.what, 4);
            new Thread(task).start();
        }
    }
}
