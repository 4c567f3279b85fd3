/*
 * Background job that fetches series info for one id and sorts the keys of its episodes object
 * with ChannelSorter(7). It then posts an EpisodeListUpdater to the UI thread with the dialog, the
 * sorted keys, the episodes object and the views to fill. If fetching or parsing throws, an
 * EpgFallbackRunnable is posted with the dialog and loading view instead.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.playback.EpgFallbackRunnable;
import app.sort.ChannelSorter;

import com.vtechhub.ott.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONObject;

public final class SeriesEpisodesLoader implements Function0 {
    public final XtreamClient api;
    public final String seriesId;
    public final MainActivity activity;
    public final Dialog dialog;
    public final LinearLayout seasonStrip;
    public final LinearLayout episodeList;
    public final TextView loadingView;

    public SeriesEpisodesLoader(XtreamClient api, String seriesId, MainActivity activity, Dialog dialog, LinearLayout seasonStrip, LinearLayout episodeList, TextView loadingView) {
        this.api = api;
        this.seriesId = seriesId;
        this.activity = activity;
        this.dialog = dialog;
        this.seasonStrip = seasonStrip;
        this.episodeList = episodeList;
        this.loadingView = loadingView;
    }

    @Override
    public final Object invoke() {
        XtreamClient api = this.api;
        String seriesId = this.seriesId;
        MainActivity activity = this.activity;
        Dialog dialog = this.dialog;
        LinearLayout seasonStrip = this.seasonStrip;
        LinearLayout episodeList = this.episodeList;
        TextView loadingView = this.loadingView;

        try {
            JSONObject info = api.getSeriesInfo(seriesId);
            JSONObject episodesObject = info.optJSONObject("episodes");
            // A missing episodes object becomes an empty one, so the updater still runs with an
            // empty key list instead of taking the error path.
            JSONObject episodes = episodesObject != null ? episodesObject : new JSONObject();

            Iterator<String> keys = episodes.keys();

            // Season keys, sorted
            Sequence keySequence = SequencesKt.asSequence(keys);
            List sortedSeasons = CollectionsKt.sortedWith(SequencesKt.toList(keySequence), new ChannelSorter(7));
            // Both the season list and the episodes object are built on this worker before the
            // post, so the UI thread only reads finished data.
            activity.runOnUiThread(new EpisodeListUpdater(dialog, activity, seriesId, sortedSeasons, episodes, seasonStrip, episodeList, loadingView, api));
        } catch (Exception e) {
            activity.runOnUiThread(new EpgFallbackRunnable(dialog, loadingView, 12));
        }
        return Unit.INSTANCE;
    }
}
