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
    public final String episodeId;
    public final MainActivity activity;
    public final XtreamClient client;
    public final String extension;
    public final String title;
    public final JSONObject episode;

    public EpisodeOpenTask(String episodeId, MainActivity activity, XtreamClient client, String extension, String title, JSONObject episode) {
        this.episodeId = episodeId;
        this.activity = activity;
        this.client = client;
        this.extension = extension;
        this.title = title;
        this.episode = episode;
    }

    @Override
    public final Object invoke() {
        boolean playable = false;
        // Only a blank episodeId blocks playback. extension goes to seriesUrl unchecked, and the
        // title and episode pass to play unchanged.
        if (!StringsKt.isBlank(this.episodeId)) {
            playable = true;
        }
        if (playable) {
            this.activity.play(client.seriesUrl(episodeId, extension), title, "Series", episode);
        } else {
            this.activity.showToast("Episode URL unavailable");
        }
        return Done.INSTANCE;
    }
}
