/*
 * Background task that finds the catch-up programme following an archive end time. It fetches the
 * stream's EPG listings through the client, picks one listing by the window rule in the loop, and
 * posts a CatchUpRunnable carrying the match, or null, to the UI thread. An exception while
 * fetching or scanning posts EpgFallbackRunnable instead.
 */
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

public final class EpgLookupTask implements Function0 {
    public final XtreamClient client;
    public final String streamId;
    public final MainActivity activity;
    public final long archiveEndTime;
    public final MediaPlayer player;
    public final JSONObject channel;

    public EpgLookupTask(XtreamClient client, String streamId, MainActivity activity, long archiveEndTime, MediaPlayer player, JSONObject channel) {
        this.client = client;
        this.streamId = streamId;
        this.activity = activity;
        this.archiveEndTime = archiveEndTime;
        this.player = player;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        XtreamClient client = this.client;
        String streamId = this.streamId;
        MainActivity activity = this.activity;
        MediaPlayer player = this.player;
        JSONObject channel = this.channel;

        try {
            JSONArray listings = client.getSimpleDataTable(streamId).optJSONArray("epg_listings");
            // A response without epg_listings counts as empty, which leads to the no-match path
            // rather than the fallback.
            if (listings == null) {
                listings = new JSONArray();
            }

            // Current time in whole seconds, so parsed programme times are compared in seconds
            // too.
            long now = System.currentTimeMillis() / 1000L;
            // The match travels in an ObjectRef that CatchUpRunnable reads later; it stays null
            // when no listing qualifies.
            Ref.ObjectRef match = new Ref.ObjectRef();
            int length = listings.length();
            // Starting at Long.MAX_VALUE lets the first qualifying listing win; later ones replace
            // it only with a strictly earlier start.
            long bestStart = Long.MAX_VALUE;

            // Earliest listing that starts between 30 s before and 300 s after the given time and has already begun
            for (int index = 0; index < length; index++) {
                long archiveEndTime = this.archiveEndTime;
                JSONObject listing = listings.optJSONObject(index);
                if (listing != null) {
                    long start = MainActivity.parseProgrammeTime(listing, true);
                    long end = MainActivity.parseProgrammeTime(listing, false);
                    // Example with archiveEndTime 1000 and now 2000: starts 960 and 1310 fall
                    // outside the window, and start 980 ending 1500 beats start 1100.
                    if (start >= archiveEndTime - 30L
                        && start <= archiveEndTime + 300L
                        && start < now
                        && end > start
                        && start < bestStart) {
                        match.element = listing;
                        bestStart = start;
                    }
                }
            }

            activity.runOnUiThread(new CatchUpRunnable(activity, player, this.archiveEndTime, match, channel));
        } catch (Exception e) {
            activity.runOnUiThread(new EpgFallbackRunnable(player, activity));
        }

        return Done.INSTANCE;
    }
}
