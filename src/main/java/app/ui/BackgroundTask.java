package app.ui;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

import app.loader.XtreamClient;
import app.playback.UiTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * mode 0 fetches the short EPG through the XtreamClient in payload and posts the result to the UI
 * thread. Any other mode saves the channel to recents and plays the stream URL in payload as
 * "Movies".
 */
public final class BackgroundTask implements Function0 {
    public final int mode;
    public final Object payload;
    public final String epgStreamId;
    public final MainActivity activity;
    public final JSONObject channel;


    public BackgroundTask(final XtreamClient api, final String epgStreamId, final MainActivity activity, final JSONObject channel) {
        this.mode = 0;
        this.payload = api;
        this.epgStreamId = epgStreamId;
        this.activity = activity;
        this.channel = channel;
    }

    public BackgroundTask(MainActivity activity, JSONObject channel, String epgStreamId, String streamUrl) {
        this.mode = 1;
        this.activity = activity;
        this.channel = channel;
        this.epgStreamId = epgStreamId;
        this.payload = streamUrl;
    }

    @Override
    public final Object invoke() {
        switch (mode) {

            case 0: {
                final XtreamClient dataStore = (XtreamClient) this.payload;
                final String epgStreamId = this.epgStreamId;
                final MainActivity activity = this.activity;
                final JSONObject channel = this.channel;
                try {
                    activity.runOnUiThread(new UiTask(activity, channel, dataStore.getShortEpg(epgStreamId), 4));
                } catch (Exception e) {
                    // A failed fetch is posted to the UI thread through ErrorRunnable instead of
                    // being thrown from b().
                    activity.runOnUiThread(new ErrorRunnable(activity, e, 0));
                }
                return Unit.INSTANCE;
            }

            default: {
                final JSONObject value = this.channel;
                activity.saveRecent(value);
                activity.play(this.epgStreamId, (String) this.payload, "Movies", value);
                return Unit.INSTANCE;
            }
        }
    }


}
