package app.ui;

import android.widget.LinearLayout;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

import app.loader.XtreamClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Background job that fetches extra details for one item by streamId. Archive items use
 * getSimpleDataTable and the rest use getShortEpg.
 */
public final class DetailLoader implements Function0 {

    public final boolean archive;
    public final XtreamClient panel;
    public final String streamId;

    public final MainActivity activity;
    public final int requestId;
    public final LinearLayout container;
    public final JSONObject channel;

    public DetailLoader(boolean archive, XtreamClient panel, String streamId, MainActivity activity,
                  int requestId, LinearLayout container, JSONObject channel) {
        this.archive = archive;
        this.panel = panel;
        this.streamId = streamId;
        this.activity = activity;
        this.requestId = requestId;
        this.container = container;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        JSONObject channel = this.channel;
        String streamId = this.streamId;
        LinearLayout container = this.container;
        boolean archive = this.archive;
        XtreamClient panel = this.panel;
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        try {
            JSONObject epg = archive ? panel.getSimpleDataTable(streamId) : panel.getShortEpg(streamId);
            // The result goes to the UI thread with requestId and container, so the matching row is
            // updated there. This method never touches views itself.
            activity.runOnUiThread(new EpgRefreshTask(requestId, activity, streamId, container, epg, archive, channel));
            return Unit.INSTANCE;
        } catch (Exception error) {
            activity.runOnUiThread(new UiUpdater(requestId, activity, container, error, 4));
            return Unit.INSTANCE;
        }
    }
}
