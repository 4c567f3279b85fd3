package app.ui;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

import app.loader.XtreamClient;
import app.playback.UiTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * mode 0 fetches the short EPG through the XtreamClient in payload and posts the result to the UI
 * thread. Any other mode saves the movie to recents and plays the stream URL in streamIdOrUrl as
 * "Movies".
 * The title it plays under is the String in payload.
 */
public final class BackgroundTask implements Function0 {
    public final int mode;
    public final Object payload;
    // the stream id in mode 0, the stream URL in mode 1
    public final String streamIdOrUrl;
    public final MainActivity activity;
    // the channel in mode 0, the movie in mode 1
    public final JSONObject channel;


    public BackgroundTask(final XtreamClient api, final String streamId, final MainActivity activity, final JSONObject channel) {
        this.mode = 0;
        this.payload = api;
        this.streamIdOrUrl = streamId;
        this.activity = activity;
        this.channel = channel;
    }

    public BackgroundTask(MainActivity activity, JSONObject movie, String streamUrl, String title) {
        this.mode = 1;
        this.activity = activity;
        this.channel = movie;
        this.streamIdOrUrl = streamUrl;
        this.payload = title;
    }

    @Override
    public final Object invoke() {
        switch (mode) {

            case 0: {
                final XtreamClient api = (XtreamClient) this.payload;
                final String streamId = this.streamIdOrUrl;
                final MainActivity activity = this.activity;
                final JSONObject channel = this.channel;
                try {
                    activity.runOnUiThread(new UiTask(activity, channel, api.getShortEpg(streamId), 4));
                } catch (Exception e) {
                    // A failed fetch is posted to the UI thread through ErrorRunnable instead of
                    // being thrown from invoke().
                    activity.runOnUiThread(new ErrorRunnable(activity, e, 0));
                }
                return Unit.INSTANCE;
            }

            default: {
                final JSONObject movie = this.channel;
                activity.saveRecent(movie);
                activity.play(this.streamIdOrUrl, (String) this.payload, "Movies", movie);
                return Unit.INSTANCE;
            }
        }
    }


}
