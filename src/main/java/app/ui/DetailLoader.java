package app.ui;

import android.widget.LinearLayout;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

import app.loader.XtreamClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Background job that fetches extra details for one item by streamId. VOD items use
 * getSimpleDataTable and the rest use getShortEpg.
 */
public final class DetailLoader implements Function0 {

    public final boolean isVod;
    public final XtreamClient panel;
    public final String streamId;

    public final MainActivity activity;
    public final int position;
    public final LinearLayout container;
    public final JSONObject info;

    public DetailLoader(boolean isVod, XtreamClient panel, String streamId, MainActivity activity,
                  int position, LinearLayout container, JSONObject info) {
        this.isVod = isVod;
        this.panel = panel;
        this.streamId = streamId;
        this.activity = activity;
        this.position = position;
        this.container = container;
        this.info = info;
    }

    @Override
    public final Object invoke() {
        JSONObject streamInfo = this.info;
        String streamId = this.streamId;
        LinearLayout container = this.container;
        boolean isVod = this.isVod;
        XtreamClient panel = this.panel;
        MainActivity activity = this.activity;
        int position = this.position;
        try {
            JSONObject shortInfo = isVod ? panel.getSimpleDataTable(streamId) : panel.getShortEpg(streamId);
            // The result goes to the UI thread with position and container, so the matching row is
            // updated there. This method never touches views itself.
            activity.runOnUiThread(new EpgRefreshTask(position, activity, streamId, container, shortInfo, isVod, streamInfo));
            return Unit.INSTANCE;
        } catch (Exception error) {
            activity.runOnUiThread(new UiUpdater(position, activity, container, error, 4));
            return Unit.INSTANCE;
        }
    }
}
