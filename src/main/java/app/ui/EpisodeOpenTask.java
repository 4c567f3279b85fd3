package app.ui;

import app.common.Done;
import kotlin.jvm.functions.Function0;
import app.loader.XtreamClient;
import kotlin.text.StringsKt;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

/**
 * Builds the episode stream URL and plays it, or reports that it is unavailable.
 */
public final class EpisodeOpenTask implements Function0 {
    public final String seriesId;
    public final MainActivity activity;
    public final XtreamClient client;
    public final String episodeId;
    public final String seriesTitle;
    public final JSONObject info;

    public EpisodeOpenTask(String seriesId, MainActivity activity, XtreamClient client, String episodeId, String seriesTitle, JSONObject info) {
        this.seriesId = seriesId;
        this.activity = activity;
        this.client = client;
        this.episodeId = episodeId;
        this.seriesTitle = seriesTitle;
        this.info = info;
    }

    @Override
    public final Object invoke() {
        int i = 0;
        // Only a blank seriesId blocks playback. episodeId goes to seriesUrl unchecked, and the
        // title and info pass to play unchanged.
        if (!StringsKt.isBlank(this.seriesId)) {
            i = 1;
        }
        if (i != 0) {
            this.activity.play(client.seriesUrl(seriesId, episodeId), seriesTitle, "Series", info);
        } else {
            this.activity.showToast("Episode URL unavailable");
        }
        return Done.INSTANCE;
    }
}
