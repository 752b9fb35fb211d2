/*
 * Turns the page's favorites JSON into home-screen preview programs. run parses the JSON with
 * Moshi, picks the id list that what names, keeps the cards whose id is in it and hands them to
 * publish, which RecommendSyncTask also calls. publish keeps one preview channel per list name,
 * its id stored in the preferences as channel_<list>, and before adding one program per card it
 * clears that channel's programs. Any exception in run is posted to the UI thread as a
 * LogErrorTask.
 */
package app.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.net.Uri;

import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.List;

import api.TmdbApi;
import app.tracking.AppSettings;
import app.webbridge.LogErrorTask;
import app.webbridge.WebBridge;
import ru.norlanor.lampa.models.lampa.Favorite;
import ru.norlanor.lampa.ui.MainActivity;

/**
 * Publishes the cards of the favorites list that what names (book, like, wath, history) to the
 * home screen.
 */
public final class FavoriteSyncTask implements Runnable {
    public final int kind;
    public final WebBridge bridge;
    public final String json;
    /**
     * Only book, like, wath and history are handled; any other value makes run return without
     * publishing anything.
     */
    public final String what;

    public FavoriteSyncTask(WebBridge bridge, String json, String what, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.json = json;
        this.what = what;
    }

    @Override
    public final void run() {
        try {
            // A JSON null gives a null Favorite, so the getter below throws and the catch only
            // logs it.
            Favorite favorite = new Moshi.Builder().build().adapter(Favorite.class).fromJson(this.json);
            List<String> ids;
            switch (this.what) {
                case "book": ids = favorite.getBook(); break;
                case "like": ids = favorite.getLike(); break;
                case "wath": ids = favorite.getWath(); break;
                case "history": ids = favorite.getHistory(); break;
                default: return;
            }
            // Cards keep the order of the card list, not of ids: with book ids 1 and 3 and cards 1
            // to 4, cards 1 and 3 are kept.
            List<Favorite.Card> cards = new ArrayList<>();
            for (Favorite.Card card : favorite.getCard()) {
                if (ids.contains(card.getId())) {
                    cards.add(card);
                }
            }
            publish(this.bridge.activity, this.what, cards);
        } catch (Exception e) {
            this.bridge.activity.runOnUiThread(new LogErrorTask(e, 0));
        }
    }

    /**
     * Replaces the programs of the app's preview channel for list with one program per card; the
     * channel is made once and its id remembered in the preferences.
     */
    static void publish(Context context, String list, List<Favorite.Card> cards) {
        ContentResolver resolver = context.getContentResolver();
        SharedPreferences preferences = AppSettings.getPreferences();
        String key = "channel_" + list;
        // -1 marks a list whose channel has not been made yet; once an id is stored, later calls
        // reuse it and only replace the programs.
        long channelId = preferences.getLong(key, -1L);
        if (channelId < 0) {
            ContentValues channel = new ContentValues();
            channel.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
            channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, list);
            channel.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, new Intent(context, MainActivity.class).toUri(Intent.URI_INTENT_SCHEME));
            Uri uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel);
            // A failed insert stores nothing, so the next call tries to make the channel again.
            if (uri == null) {
                return;
            }
            channelId = ContentUris.parseId(uri);
            preferences.edit().putLong(key, channelId).apply();
            TvContract.requestChannelBrowsable(context, channelId);
        }
        // Deleting the channel's programs first makes each call a replacement, so the channel ends
        // up with the cards passed in and an empty list clears it.
        resolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null);
        for (Favorite.Card card : cards) {
            // Without a media type, a card with a name counts as a show and one without as a film:
            // a card with only the name Gamma gets tv.
            String type = card.getMType() != null ? card.getMType() : card.getName() != null ? "tv" : "movie";
            String image = card.getImg() != null ? card.getImg() : card.getPoster() != null ? TmdbApi.imageUrl(card.getPoster(), "w500") : null;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lampa://atv.pingvi.lampishe/" + type + "/" + card.getId()), context, MainActivity.class);
            ContentValues program = new ContentValues();
            program.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            program.put(TvContract.PreviewPrograms.COLUMN_TYPE, "tv".equals(type) ? TvContract.PreviewPrograms.TYPE_TV_SERIES : TvContract.PreviewPrograms.TYPE_MOVIE);
            program.put(TvContract.PreviewPrograms.COLUMN_TITLE, card.getTitle() != null ? card.getTitle() : card.getName());
            program.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, card.getOverview());
            program.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, image);
            program.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            program.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, card.getId());
            resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, program);
        }
    }
}
