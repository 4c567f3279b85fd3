/*
 * Refreshes the episode panel of an open series dialog once its season data is available. It
 * checks that the dialog is still showing and that the activity is still playing the series whose
 * id matches loadedSeriesId. It then finds the season whose episode array holds the playing item's
 * id and hands that season, the layouts and the data to MainActivity.populateEpisodes. If any
 * check fails it does nothing, so data for a closed dialog or for a different series is dropped.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.collections.CollectionsKt;
import app.loader.XtreamClient;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpisodeListUpdater implements Runnable {
    public final Dialog dialog;
    public final MainActivity activity;
    public final String loadedSeriesId;
    /**
     * The order of seasonKeys sets the default season, which is the first key, and the order in
     * which seasons are scanned below.
     */
    public final List seasonKeys;
    /**
     * Maps each season key to a JSONArray of episode objects; a key with no array is skipped by
     * the scan.
     */
    public final JSONObject episodesByKey;
    public final LinearLayout stripLayout;
    public final LinearLayout listLayout;
    public final TextView loadingView;
    public final XtreamClient client;

    public EpisodeListUpdater(Dialog dialog, MainActivity activity, String loadedSeriesId, List seasonKeys,
            JSONObject episodesByKey, LinearLayout stripLayout, LinearLayout listLayout, TextView loadingView,
            XtreamClient client) {
        this.dialog = dialog;
        this.activity = activity;
        this.loadedSeriesId = loadedSeriesId;
        this.seasonKeys = seasonKeys;
        this.episodesByKey = episodesByKey;
        this.stripLayout = stripLayout;
        this.listLayout = listLayout;
        this.loadingView = loadingView;
        this.client = client;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        if (dialog.isShowing()) {
            MainActivity activity = this.activity;
            // All three conditions must hold: the player screen, the Series section, and the same
            // series id that this data was loaded for.
            if (Intrinsics.areEqual(activity.screen, "player") && Intrinsics.areEqual(activity.playerSection, "Series")
                    && Intrinsics.areEqual(activity.seriesId, loadedSeriesId)) {
                JSONObject playingItem = activity.playingItem;
                String currentId;
                if (playingItem != null) {
                    currentId = playingItem.optString("id");
                } else {
                    currentId = null;
                }
                // With no playing item or no id, the empty string is used, so the scan still runs
                // and populateEpisodes gets a non-null id.
                if (currentId == null) {
                    currentId = "";
                }
                // Ref holders let populateEpisodes receive the selected season and the counter as
                // mutable objects rather than copied values.
                Ref.ObjectRef selection = new Ref.ObjectRef();
                List seasonKeys = this.seasonKeys;
                String firstKey = (String) CollectionsKt.firstOrNull(seasonKeys);
                selection.element = firstKey != null ? firstKey : "";
                Ref.IntRef counter = new Ref.IntRef();
                // The counter starts at 50 and is passed on unchanged; this method does not read
                // it again.
                counter.element = 50;
                Iterator iterator = seasonKeys.iterator();
                JSONObject episodesByKey;
                // Select the season that holds the episode currently playing
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    // The field is read on each pass so that episodesByKey is set when the loop
                    // exits and can be passed on below.
                    episodesByKey = this.episodesByKey;
                    if (!hasNext) {
                        break;
                    }
                    String seasonKey = (String) iterator.next();
                    JSONArray episodes = episodesByKey.optJSONArray(seasonKey);
                    if (episodes == null) {
                        continue;
                    }
                    int length = episodes.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject episode = episodes.optJSONObject(index);
                        if (Intrinsics.areEqual(episode != null ? episode.optString("id") : null, currentId)) {
                            // This break leaves only the inner loop, and the outer loop goes on,
                            // so when the id occurs in several seasons the last one wins. For
                            // example, with keys [1, 2] and the id in both, the selection is "2".
                            // With no match the first key stays selected, or "" when seasonKeys is
                            // empty.
                            selection.element = seasonKey;
                            break;
                        }
                    }
                }
                LinearLayout stripLayout = this.stripLayout;
                LinearLayout listLayout = this.listLayout;
                TextView loadingView = this.loadingView;
                MainActivity.populateEpisodes(client, dialog, stripLayout, listLayout, loadingView, activity, counter,
                        selection, currentId, seasonKeys, episodesByKey);
                return;
            }
        }
    }
}
