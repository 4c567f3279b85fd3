package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Two callbacks in one class: phase 0 opens a season of the series screen, phase 1 loads the next
 * page of the player's episode panel. panelOrStatus and payload must hold the types for the phase.
 */
public final class ChannelLoadTask implements Function0 {

    public final int phase;

    public final Ref.ObjectRef seasonRef;
    // the season in phase 0, the id of the playing episode in phase 1
    public final String seasonOrPlayingId;
    public final Ref.IntRef shownCountRef;
    public final LinearLayout seasonTabs;
    public final LinearLayout episodeList;
    public final List seasons;
    public final MainActivity activity;
    public final JSONObject episodesBySeason;
    // a LinearLayout in phase 0, a TextView in phase 1
    public final View panelOrStatus;
    // the seriesInfo in phase 0, the dialog in phase 1
    public final Object payload;
    public final XtreamClient loader;

    // region Phase 0 constructor
    public ChannelLoadTask(Ref.ObjectRef seasonRef, String season, Ref.IntRef shownCountRef, LinearLayout seasonTabs, List seasons, JSONObject episodesBySeason, MainActivity activity, LinearLayout episodeList, LinearLayout rightPanel, JSONObject seriesInfo, XtreamClient loader) {
        this.phase = 0;
        this.seasonRef = seasonRef; this.seasonOrPlayingId = season; this.shownCountRef = shownCountRef; this.seasonTabs = seasonTabs; this.episodeList = episodeList; this.seasons = seasons; this.activity = activity; this.episodesBySeason = episodesBySeason; this.panelOrStatus = rightPanel; this.payload = seriesInfo; this.loader = loader;
    }
    // endregion

    // region Phase 1 constructor
    public ChannelLoadTask(XtreamClient loader, Dialog dialog, LinearLayout seasonTabs, LinearLayout episodeList, TextView statusView, MainActivity activity, Ref.IntRef shownCountRef, Ref.ObjectRef seasonRef, String playingId, List seasons, JSONObject episodesBySeason) {
        this.phase = 1;
        this.loader = loader; this.payload = dialog; this.seasonTabs = seasonTabs; this.episodeList = episodeList; this.panelOrStatus = statusView; this.activity = activity; this.shownCountRef = shownCountRef; this.seasonRef = seasonRef; this.seasonOrPlayingId = playingId; this.seasons = seasons; this.episodesBySeason = episodesBySeason;
    }
    // endregion

    @Override
    public Object invoke() {
        switch (phase) {
            case 0: {
                seasonRef.element = seasonOrPlayingId;
                // Paging restarts at 50 for the newly chosen season.
                shownCountRef.element = 50;
                // Both renders read the season and count that were just set above.
                MainActivity.populateSeasons(seasonTabs, seasons, episodesBySeason, activity, seasonRef, shownCountRef, episodeList, (LinearLayout) panelOrStatus, (JSONObject) payload, loader);
                MainActivity.populateEpisodeList(loader, episodeList, (LinearLayout) panelOrStatus, activity, shownCountRef, seasonRef, episodesBySeason, (JSONObject) payload);
                return Unit.INSTANCE;
            }
            default: {
                // The offset advances by one page of 50 before loading, so each call asks for the
                // following page. For example, 50 becomes 100.
                shownCountRef.element += 50;
                MainActivity.populateEpisodes(loader, (Dialog) payload, seasonTabs, episodeList, (TextView) panelOrStatus, activity, shownCountRef, seasonRef, seasonOrPlayingId, seasons, episodesBySeason);
                return Unit.INSTANCE;
            }
        }
    }
}
