/*
 * Runs one of three jobs chosen by taskType, and casts its four Object fields differently in each.
 * Type 0 flushes and releases an AudioTrack, posts a callback for the listener to the given
 * handler, and drops TrackPool's shared count, shutting the pool's executor down at zero. Type 1
 * stores home-screen items and categories on the activity and shows home. Any other type builds a
 * three-panel seasons and episodes screen, then hands its containers to MainActivity's populate
 * methods.
 */
package app.media;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import app.common.Pair;
import app.loader.XtreamClient;
import app.playback.EpgFallbackRunnable;
import app.playback.LayoutFactory;
import app.ui.MainActionTask;

import kotlin.jvm.internal.Ref;
import sink.ReleaseListener;
import app.sort.ChannelSorter;
import kotlin.text.StringsKt;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaTask implements Runnable {
    /**
     * Selects the branch in run; the four Object fields below have no fixed type and are cast per
     * branch, so callers must pass arguments that match this value.
     */
    public final int taskType;
    public final Object target;
    public final Object listener;
    public final Object payload;
    public final Object extra;

    public MediaTask(Object target, Object listener, Object payload, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.listener = listener;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        JSONObject seriesInfo;
        switch (this.taskType) {
            case 0:
                // release the audio track and notify the listener on its handler
                AudioTrack audioTrack = (AudioTrack) this.target;
                ReleaseListener releaseListener = (ReleaseListener) this.listener;
                Handler handler = (Handler) this.payload;
                Callback callback = (Callback) this.extra;
                // The finally block runs whether flush and release succeed or throw, so the count
                // is always dropped; a thrown exception still propagates after it, and case 0
                // never falls into case 1.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // Posts only when there is a listener and the handler's looper thread is still
                    // alive, since a dead looper would never run the callback.
                    if (releaseListener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new EpgFallbackRunnable(releaseListener, callback, 4));
                    }
                    // the last pending release shuts the shared executor down
                    synchronized (TrackPool.LOCK) {
                        // The decrement and the zero test share one synchronized block, so two
                        // releases finishing together cannot both see zero and shut down twice.
                        TrackPool.refCount--;
                        if (TrackPool.refCount == 0) {
                            TrackPool.executor.shutdown();
                            // Clears the shared field so it no longer points at an executor that
                            // has been shut down.
                            TrackPool.executor = null;
                        }
                    }
                }
            case 1:
                String categoryName = (String) this.target;
                JSONArray items = (JSONArray) this.payload;
                JSONArray categories = (JSONArray) this.extra;
                MainActivity activity = (MainActivity) this.listener;

                Pair result;
                // Only the "Web Series" and "TV Shows" names go through splitSeriesCategories; any
                // other name keeps the items and categories exactly as passed.
                if ("Web Series".equals(categoryName) || "TV Shows".equals(categoryName)) {
                    Pair rawItems = new Pair(items, categories);
                    result = MainActivity.splitSeriesCategories(categoryName, rawItems);
                } else {
                    result = new Pair(items, categories);
                }

                // The activity's fields are assigned before showHome, so the home screen renders
                // the new data.
                activity.items = (JSONArray) result.first;
                activity.categories = (JSONArray) result.second;

                activity.showHome();
                return;
            // Every taskType other than 0 and 1 lands here, with target as the activity, payload
            // as the series JSON, extra as the title and listener as the client.
            default:
                // build the seasons & episodes screen
                final MainActivity mainActivity = (MainActivity) this.target;
                final JSONObject series = (JSONObject) this.payload;
                // Marks the screen and releases the player before the content view is replaced.
                mainActivity.screen = "episodes";
                mainActivity.releasePlayer();
                LinearLayout root = new LinearLayout(mainActivity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(mainActivity.backgroundColor);
                LinearLayout header = new LinearLayout(mainActivity);
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setPadding(mainActivity.dp(12), mainActivity.dp(4), mainActivity.dp(12), mainActivity.dp(4));
                header.addView(mainActivity.createSmallButton("← BACK", false, new MainActionTask(1, mainActivity)),
                        new LinearLayout.LayoutParams(mainActivity.dp(105), mainActivity.dp(45)));
                String name = (String) this.extra;
                header.addView(mainActivity.createHeader(name, "SEASONS & EPISODES"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(78)));
                LinearLayout content = new LinearLayout(mainActivity);
                content.setOrientation(LinearLayout.HORIZONTAL);
                content.setPadding(mainActivity.dp(14), mainActivity.dp(8), mainActivity.dp(14), mainActivity.dp(12));
                // A missing "info" or "episodes" object becomes an empty one, so later lookups
                // still work; with no episodes the season list is empty and no season is selected.
                JSONObject info = series.optJSONObject("info");
                if (info == null) {
                    seriesInfo = new JSONObject();
                } else {
                    seriesInfo = info;
                }
                JSONObject episodes = series.optJSONObject("episodes");
                if (episodes == null) {
                    episodes = new JSONObject();
                }
                Iterator<String> keys = episodes.keys();
                Sequence keySequence = SequencesKt.asSequence(keys);
                // Season keys come from the episodes object and are sorted with ChannelSorter(2);
                // this order decides the season buttons and the first selected season.
                List seasons = CollectionsKt.sortedWith(SequencesKt.asIterable(keySequence), new ChannelSorter(2));
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.setVerticalScrollBarEnabled(false);
                LinearLayout seasonList = LayoutFactory.createLayout(mainActivity, LinearLayout.VERTICAL, 0);
                seasonList.setPadding(mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8));
                seasonList.setBackground(mainActivity.createButtonBackground(12, false));
                // Falls back to "movie_image" when "cover" is blank; the poster is added only when
                // one of the two is non-blank.
                String cover = seriesInfo.optString("cover");
                if (StringsKt.isBlank(cover)) {
                    cover = seriesInfo.optString("movie_image");
                }
                if (!StringsKt.isBlank(cover)) {
                    seasonList.addView(mainActivity.createImageView(190, 245, cover), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(245)));
                }
                TextView seasonsLabel = mainActivity.createLabel("SEASONS", 17.0f, true);
                seasonsLabel.setTextColor(mainActivity.secondaryAccentColor);
                seasonList.addView(seasonsLabel);
                LinearLayout buttonContainer = new LinearLayout(mainActivity);
                buttonContainer.setOrientation(LinearLayout.VERTICAL);
                seasonList.addView(buttonContainer);
                scrollView.addView(seasonList);
                // The left panel is a fixed 210dp and the middle a fixed 320dp, each with a 12dp
                // right margin; the right panel has weight 1 and takes the remaining width.
                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(mainActivity.dp(210), LinearLayout.LayoutParams.MATCH_PARENT);
                leftParams.rightMargin = mainActivity.dp(12);
                content.addView(scrollView, leftParams);
                LinearLayout middlePanel = new LinearLayout(mainActivity);
                middlePanel.setOrientation(LinearLayout.VERTICAL);
                TextView episodeHeader = mainActivity.createLabel("EPISODES", 19.0f, true);
                middlePanel.addView(episodeHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(47)));
                ScrollView episodeScroll = new ScrollView(mainActivity);
                episodeScroll.setVerticalScrollBarEnabled(false);
                LinearLayout episodeContainer = new LinearLayout(mainActivity);
                episodeContainer.setOrientation(LinearLayout.VERTICAL);
                episodeScroll.addView(episodeContainer);
                middlePanel.addView(episodeScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(mainActivity.dp(320), LinearLayout.LayoutParams.MATCH_PARENT);
                middleParams.rightMargin = mainActivity.dp(12);
                content.addView(middlePanel, middleParams);
                ScrollView rightScroll = new ScrollView(mainActivity);
                rightScroll.setVerticalScrollBarEnabled(false);
                LinearLayout rightPanel = LayoutFactory.createLayout(mainActivity, LinearLayout.VERTICAL, 0);
                rightPanel.setPadding(mainActivity.dp(16), mainActivity.dp(14), mainActivity.dp(16), mainActivity.dp(16));
                rightPanel.setBackground(mainActivity.createButtonBackground(12, false));
                rightScroll.addView(rightPanel);
                content.addView(rightScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                // The view tree is installed before any list is filled, so the populate calls
                // below write into containers that are already on screen.
                mainActivity.setContentView(root);
                // The current season and the episode count are kept in Ref holders because both
                // populate methods receive the same holders and work on one shared state; the
                // count starts at 50.
                Ref.ObjectRef currentSeason = new Ref.ObjectRef();
                // Starts with the first sorted season, or an empty string when the series has no
                // seasons.
                String firstSeason = (String) CollectionsKt.firstOrNull(seasons);
                if (firstSeason == null) {
                    firstSeason = "";
                }
                currentSeason.element = firstSeason;
                Ref.IntRef episodeCount = new Ref.IntRef();
                episodeCount.element = 50;
                XtreamClient client = (XtreamClient) this.listener;
                // Season buttons are built first, then the episode list is filled for the current
                // season.
                MainActivity.populateSeasons(buttonContainer, seasons, episodes, mainActivity, currentSeason, episodeCount, episodeContainer, rightPanel, seriesInfo, client);
                MainActivity.populateEpisodeList(client, episodeContainer, rightPanel, mainActivity, episodeCount, currentSeason, episodes, seriesInfo);
                return;
        }
    }
}
