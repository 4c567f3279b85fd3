package app.ui;

import app.common.Done;
import kotlin.jvm.functions.Function0;
import app.loader.XtreamClient;
import app.playback.EpgFallbackRunnable;
import app.playback.MediaPlayer;
import kotlin.jvm.internal.Ref;

import com.vtechhub.ott.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the channel's listings and posts the best match back to the UI thread, or posts the
 * fallback on any error.
 */
public final class EpgLookupTask implements Function0 {
    public final XtreamClient client;
    public final String channelId;
    public final MainActivity activity;
    public final long time;
    public final MediaPlayer playerState;
    public final JSONObject program;

    public EpgLookupTask(XtreamClient client, String channelId, MainActivity activity, long time, MediaPlayer playerState, JSONObject program) {
        this.client = client;
        this.channelId = channelId;
        this.activity = activity;
        this.time = time;
        this.playerState = playerState;
        this.program = program;
    }

    @Override
    public final Object invoke() {
        XtreamClient client = this.client;
        String channelId = this.channelId;
        MainActivity activity = this.activity;
        MediaPlayer playerState = this.playerState;
        JSONObject program = this.program;

        try {
            JSONArray listings = client.getSimpleDataTable(channelId).optJSONArray("epg_listings");
            if (listings == null) {
                // A missing listings array counts as empty, so CatchUpRunnable still runs, just
                // with no match.
                listings = new JSONArray();
            }

            // Times are compared in seconds, so parseProgrammeTime must return seconds too.
            long now = System.currentTimeMillis() / 1000L;
            Ref.ObjectRef holder = new Ref.ObjectRef();
            int length = listings.length();
            long bestStart = Long.MAX_VALUE;

            // Earliest listing that starts between 30 s before and 300 s after the given time and has already begun
            for (int index = 0; index < length; index++) {
                long time = this.time;
                JSONObject listing = listings.optJSONObject(index);
                if (listing != null) {
                    long start = MainActivity.parseProgrammeTime(listing, true);
                    long end = MainActivity.parseProgrammeTime(listing, false);
                    // For time 1000, a start from 970 to 1300 qualifies if it is before now and
                    // the listing ends after it starts. The earliest such start wins, and on a tie
                    // the first one is kept.
                    if (start >= time - 30L
                        && start <= time + 300L
                        && start < now
                        && end > start
                        && start < bestStart) {
                        holder.element = listing;
                        bestStart = start;
                    }
                }
            }

            activity.runOnUiThread(new CatchUpRunnable(activity, playerState, this.time, holder, program));
        } catch (Exception e) {
            activity.runOnUiThread(new EpgFallbackRunnable(playerState, activity));
        }

        return Done.INSTANCE;
    }
}
