package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Row click handler. All arguments are captured when the row is built, so a click acts on that
 * row's episode and series even if the screen state has changed.
 */
public final class ProgramClickListener implements View.OnClickListener {
    public final JSONObject episode;
    public final int clickMode;
    public final LinearLayout container;
    public final MainActivity activity;
    public final Ref.ObjectRef currentSeason;
    public final JSONObject seriesInfo;
    public final XtreamClient client;

    public ProgramClickListener(int clickMode, XtreamClient client, LinearLayout container, MainActivity activity, Ref.ObjectRef currentSeason, JSONObject episode, JSONObject seriesInfo) {
        this.episode = episode;
        this.clickMode = clickMode;
        this.container = container;
        this.activity = activity;
        this.currentSeason = currentSeason;
        this.seriesInfo = seriesInfo;
        this.client = client;
    }

    public final void onClick(View view) {
        // Passes clickMode through unchanged; showEpisodeDetail decides what it means.
        MainActivity.showEpisodeDetail(clickMode, client, container, activity, currentSeason, seriesInfo, episode);
    }
}
