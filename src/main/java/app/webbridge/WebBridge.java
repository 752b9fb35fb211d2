/*
 * Connects the page in the WebView with the app. Calls from the page arrive through the
 * JavascriptInterface methods, which hand work to the UI thread, to a SendRequestTask on a new
 * thread, or to the player chooser. Answers go back through runJs, which posts each script to the
 * UI thread as a WebViewTask. HTTP results are kept in the shared preferences under the request
 * id, so the page reads them with getResp once httpStatus reports the status.
 */
package app.webbridge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import app.network.ApiRequest;
import app.pririto.PririToDialog;
import app.tracking.AppSettings;
import app.voice.SpeechListener;

import atv.pingvi.lampishe.R;

import ru.norlanor.lampa.ui.MainActivity;

/**
 * The page's bridge to the app, added to the WebView as the JavaScript interface "AndroidJS".
 */
public final class WebBridge {
    public final MainActivity activity;
    public final WebView webView;
    public final ActivityResultLauncher<String> permissionRequester;
    public final ActivityResultLauncher<Intent> waitResult;
    public final SpeechListener speechListener;

    public WebBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.permissionRequester = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SpeechPermissionCallback(activity, this));
        // The external player's result code goes back to the page.
        this.waitResult = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> callJs("playerResult", String.valueOf(result.getResultCode())));
        this.speechListener = text -> {
            activity.findViewById(R.id.speechLayout).setVisibility(View.GONE);
            callJs("voiceResult", text);
        };
    }

    /**
     * WebView must be driven from the UI thread, and JavascriptInterface methods run on another
     * thread, so every script goes through runOnUiThread.
     */
    private void runJs(String script) {
        activity.runOnUiThread(new WebViewTask(this, script, 2));
    }

    public final void JsConsole(String message) {
        runJs("console.log(" + JSONObject.quote(message) + ")");
    }

    /**
     * JSONObject.quote turns the argument into a JavaScript string literal, so quotes in it can't
     * end the call: the text say "hi" runs voiceResult("say \"hi\"").
     */
    public final void callJs(String function, String argument) {
        runJs(function + "(" + JSONObject.quote(argument) + ")");
    }

    /**
     * The page gets the id as a number and the status as a string, e.g. httpStatus(5, "200").
     */
    public final void sendStatus(String status, int id) {
        runJs("httpStatus(" + id + ", " + JSONObject.quote(status) + ")");
    }

    /** Hands the back key to the page's own back handling. */
    public final void backLampa() {
        runJs("backPressed()");
    }

    /** Puts each entry of the extras on the intent by its JSON type and aims it at packageId. */
    public final Intent parseExtra(Intent intent, JSONObject extras, String packageId) throws JSONException {
        Iterator<String> keys = extras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = extras.get(key);
            // Checks run from narrow to wide: Boolean, Integer and Long keep their types, and any
            // other number becomes a double, so 42 arrives as an int extra and 1.5 as a double.
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Number) {
                intent.putExtra(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONArray) {
                // Items are read with getString, so [1, 2] becomes the string array "1", "2".
                JSONArray array = (JSONArray) value;
                String[] items = new String[array.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = array.getString(i);
                }
                intent.putExtra(key, items);
            } else {
                // Strings and anything else, such as a nested object, go in as their text.
                intent.putExtra(key, value.toString());
            }
        }
        intent.setPackage(packageId);
        return intent;
    }

    public final void sendGet(String url, int id, int mode, JSONObject headers) throws IOException {
        store(new ApiRequest(url, headers), id, null, null, mode);
    }

    public final void sendPost(String url, int id, Object body, int mode, JSONObject headers) throws IOException {
        // The body's content type comes from the Content-Type header; without headers or without
        // that header it is null.
        store(new ApiRequest(url, headers), id, body, headers == null ? null : headers.optString("Content-Type", null), mode);
    }

    // Mode 1 stores the size that fetchSize returns, any other mode the body text.
    private void store(ApiRequest request, int id, Object body, String contentType, int mode) throws IOException {
        long size = request.fetchSize(body, contentType);
        // A negative status means no response, so nothing is stored and the caller gets an
        // IOException instead.
        if (request.statusCode < 0) {
            throw new IOException("No response from " + request.url);
        }
        SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
        // The result is stored before httpStatus is sent, so a page that calls getResp when the
        // status arrives finds it; apply updates the in-memory preferences at once.
        editor.putString(String.valueOf(id), mode == 1 ? String.valueOf(size) : request.readBody());
        editor.apply();
        sendStatus(String.valueOf(request.statusCode), id);
    }

    /**
     * Sends a request on a background thread; request is a JSON object with url, post_data (absent,
     * null or false for GET), headers and mode. The status goes to the page's httpStatus(id, status).
     */
    @JavascriptInterface
    public final void httpReq(String request, int id) {
        try {
            JSONObject json = new JSONObject(request);
            // post_data that is absent or JSON null becomes a null body; a missing mode reads as 0
            // and so stores the body text.
            SendRequestTask task = new SendRequestTask(this, json.getString("url"), id,
                    json.isNull("post_data") ? null : json.get("post_data"), json.optInt("mode"), json.optJSONObject("headers"));
            // The request runs on its own thread, so this call returns before any status is known.
            new Thread(task::invoke).start();
        } catch (JSONException e) {
            // Bad JSON or a missing url is logged on the UI thread and nothing is sent.
            activity.runOnUiThread(new LogErrorTask(e, 0));
        }
    }

    /** What a request stored under its id. */
    @JavascriptInterface
    public final String getResp(String id) {
        return AppSettings.getPreferences().getString(id, "");
    }

    @JavascriptInterface
    public final void openPlayer(String url, String extras) {
        // The dialog is added under the tag player, which is how it can be found later in the
        // fragment manager.
        activity.runOnUiThread(() -> new PririToDialog(url, new OpenIntentTask(this, url, extras)).show(activity.getSupportFragmentManager(), "player"));
    }

    @JavascriptInterface
    public final void clearDefaultPlayer() {
        // Removing default_player makes AppSettings.getDefaultPlayer return "" again.
        AppSettings.getPreferences().edit().remove("default_player").apply();
        activity.runOnUiThread(new AppActionTask(this, 0));
    }

    @JavascriptInterface
    public final void voiceStart() {
        activity.runOnUiThread(new AppActionTask(this, 1));
    }

    @JavascriptInterface
    public final void exit() {
        activity.runOnUiThread(new AppActionTask(this, 2));
    }

    /** Publishes the favorites list named what, and the recommendations, to the home screen. */
    @JavascriptInterface
    public final void updateChannel(String what) {
        activity.runOnUiThread(new WebViewTask(this, what, 0));
    }
}
