/*
 * Background job that fetches the short EPG for one stream and picks the programme on air now and
 * the earliest one still to come. The getShortEpg call runs inside invoke, and the UI is then
 * updated through a LiveProgressUpdater posted with runOnUiThread. That updater receives the
 * chosen items, the reference time in seconds and the next start. If anything throws, including
 * the request, a UiTask for the same stream and subtitle is posted instead.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.playback.UiTask;

import com.vtechhub.ott.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpgLoader implements Function0 {
    public final XtreamClient api;
    public final String streamId;
    public final MainActivity activity;
    public final TextView subtitle;
    public final ProgressBar progressBar;

    public EpgLoader(XtreamClient api, String streamId, MainActivity activity, TextView subtitle, ProgressBar progressBar) {
        this.api = api;
        this.streamId = streamId;
        this.activity = activity;
        this.subtitle = subtitle;
        this.progressBar = progressBar;
    }

    @Override
    public final Object invoke() {
        XtreamClient api = this.api;
        String streamId = this.streamId;
        MainActivity activity = this.activity;
        TextView subtitle = this.subtitle;
        ProgressBar progressBar = this.progressBar;

        try {
            JSONObject shortData = api.getShortEpg(streamId);
            JSONArray listings = shortData.optJSONArray("epg_listings");
            if (listings == null) {
                // A missing epg_listings array counts as empty, so both holders stay null and the
                // updater is still posted.
                listings = new JSONArray();
            }

            long nowSeconds = System.currentTimeMillis() / 1000;

            Ref.ObjectRef current = new Ref.ObjectRef();
            Ref.ObjectRef next = new Ref.ObjectRef();
            Ref.LongRef nextStart = new Ref.LongRef();
            // Starting the bound at Long.MAX_VALUE lets the first future programme found always
            // pass the comparison below.
            nextStart.element = Long.MAX_VALUE;

            // Find the programme airing now and the earliest upcoming one
            int length = listings.length();
            for (int index = 0; index < length; index++) {
                JSONObject item = listings.optJSONObject(index);
                if (item == null) continue;

                long start = MainActivity.parseProgrammeTime(item, true);
                long end = MainActivity.parseProgrammeTime(item, false);

                // A programme is current when start <= now < end, and a non-positive start never
                // counts. If several programmes overlap now, the last one in the array wins.
                // Example with now=1000: start 900 and end 1100 makes it current, while start 1200
                // makes it a candidate for next.
                if (start > 0 && start <= nowSeconds && end > nowSeconds) {
                    current.element = item;
                } else if (start > nowSeconds && start < nextStart.element) {
                    // Only a strictly smaller start replaces the candidate, so the earliest
                    // upcoming programme is kept whatever the array order. On equal starts the
                    // first one wins.
                    nextStart.element = start;
                    next.element = item;
                }
            }

            activity.runOnUiThread(new LiveProgressUpdater(activity, streamId, current, subtitle, progressBar, nowSeconds, next, nextStart));
        } catch (Exception e) {
            activity.runOnUiThread(new UiTask(activity, streamId, subtitle, 9));
        }
        return Unit.INSTANCE;
    }
}
