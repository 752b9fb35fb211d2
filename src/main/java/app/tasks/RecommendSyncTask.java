/*
 * Parses the page's recommendation JSON as a list of cards with Moshi and publishes all of them
 * through FavoriteSyncTask.publish under the list name recomends, so its channel id is stored as
 * channel_recomends. A parse or publish failure is posted to the UI thread as a LogErrorTask.
 */
package app.tasks;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.List;

import app.webbridge.LogErrorTask;
import app.webbridge.WebBridge;
import ru.norlanor.lampa.models.lampa.Favorite;

/**
 * Publishes the page's recommendations, a JSON list of cards, to the home screen.
 */
public final class RecommendSyncTask implements Runnable {
    public final int kind;
    public final WebBridge bridge;
    public final String json;

    public RecommendSyncTask(WebBridge bridge, int kind, String json) {
        this.kind = kind;
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            List<Favorite.Card> cards = new Moshi.Builder().build().<List<Favorite.Card>>adapter(Types.newParameterizedType(List.class, Favorite.Card.class)).fromJson(this.json);
            FavoriteSyncTask.publish(this.bridge.activity, "recomends", cards);
        } catch (Exception e) {
            this.bridge.activity.runOnUiThread(new LogErrorTask(e, 0));
        }
    }
}
