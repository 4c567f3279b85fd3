/*
 * Refreshes the Live TV, Movies and Series catalogs one after another through the api client,
 * posting every visible change through runOnUiThread. For each section it marks the row as
 * refreshing, fetches items and then categories, caches non-live results and hands both arrays to
 * CatalogUpdater. A failing section is logged and shown as kept, and the loop moves on to the next
 * one. Work stops at the first check where the activity's session no longer matches the generation
 * and client this task was built with.
 */
package app.ui;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.Done;
import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONArray;

public final class CatalogRefreshTask implements Function0 {
    /**
     * Session generation captured at creation; it is compared with activity.sessionGeneration to
     * detect that the activity has moved on to another session.
     */
    public final int generation;
    public final MainActivity activity;
    public final XtreamClient api;
    public final String catalogKey;
    public final String username;
    public final String password;
    /**
     * Row labels keyed by the upper-case section label (LIVE TV, MOVIES, SERIES). They are shared
     * with the UI runnables that set their text.
     */
    public final LinkedHashMap statusViews;
    public final TextView status;
    public final ProgressBar progress;

    public CatalogRefreshTask(int generation, MainActivity activity, XtreamClient api, String catalogKey, String username, String password, LinkedHashMap statusViews, TextView status, ProgressBar progress) {
        this.generation = generation;
        this.activity = activity;
        this.api = api;
        this.catalogKey = catalogKey;
        this.username = username;
        this.password = password;
        this.statusViews = statusViews;
        this.status = status;
        this.progress = progress;
    }

    @Override
    public final Object invoke() {
        // Counter handed to every CatalogUpdater, which increments it on the UI thread for each
        // section actually applied.
        Ref.IntRef updated = new Ref.IntRef();
        // Labels of sections whose fetch or parse threw. They are passed to the summary, so the
        // refresh screen can list which catalogs were not updated.
        ArrayList failed = new ArrayList<>();
        int sectionsDone = 0;
        // The summary is posted whether the loop finishes, stops on a stale request or fails.
        try {
            for (Object entry : CollectionsKt.listOf(new String[]{"Live TV", "Movies", "Series"})) {
                String section = (String) entry;
                // Checked before any network call, so a stale task does not start another
                // section's requests.
                if (this.generation != this.activity.sessionGeneration || this.activity.dataStore != this.api) {
                    break;
                }
                // Example: section Movies gives label MOVIES, which is both the key into
                // statusViews and the text used in the status line.
                String label = Intrinsics.areEqual(section, "Live TV") ? "LIVE TV" : Intrinsics.areEqual(section, "Movies") ? "MOVIES" : "SERIES";
                this.activity.runOnUiThread(new RefreshStatusUpdater(this.activity, this.generation, this.statusViews, label, this.status));
                try {
                    // Both requests run even if the first returns an empty list. A response that
                    // is not a JSON array makes the JSONArray constructor throw, and the catch
                    // below turns that into a failed section.
                    JSONArray items = Intrinsics.areEqual(section, "Live TV") ? new JSONArray(XtreamClient.executeApi$default(this.api, "get_live_streams", 2)) : Intrinsics.areEqual(section, "Movies") ? new JSONArray(XtreamClient.executeApi$default(this.api, "get_vod_streams", 2)) : new JSONArray(XtreamClient.executeApi$default(this.api, "get_series", 2));
                    JSONArray categories = Intrinsics.areEqual(section, "Live TV") ? new JSONArray(XtreamClient.executeApi$default(this.api, "get_live_categories", 2)) : Intrinsics.areEqual(section, "Movies") ? new JSONArray(XtreamClient.executeApi$default(this.api, "get_vod_categories", 2)) : new JSONArray(XtreamClient.executeApi$default(this.api, "get_series_categories", 2));
                    // Empty items count as a failure, so an empty response never replaces a
                    // catalog already held. Categories may be empty.
                    if (items.length() == 0) {
                        throw new IllegalStateException("Empty catalog");
                    }
                    // Rechecked after the requests because the session may change while they run.
                    // Breaking here skips the cache write and the UI update, and the section is
                    // not counted in progress.
                    if (this.generation != this.activity.sessionGeneration || this.activity.dataStore != this.api) {
                        break;
                    }
                    // Live TV is never written to the catalog cache. Nothing is cached without a catalog key.
                    if (!Intrinsics.areEqual(section, "Live TV") && !StringsKt.isBlank(this.catalogKey)) {
                        this.activity.writeCatalogCache(this.catalogKey, section, items, categories, this.username, this.password, this.generation, this.api);
                    }
                    this.activity.runOnUiThread(new CatalogUpdater(this.generation, this.activity, this.api, section, items, categories, updated, this.statusViews, label));
                } catch (Exception e) {
                    failed.add(label);
                    Log.w("VBOX_REFRESH", "Unable to refresh " + label, e);
                    this.activity.runOnUiThread(new UiUpdater(this.activity, this.generation, this.statusViews, label, 0));
                }
                // Counts sections attempted, whether they succeeded or failed, so progress reaches
                // 3 only when all three ran. A stale break leaves it lower.
                sectionsDone++;
                this.activity.runOnUiThread(new LoadingProgressUpdater(this.activity, this.generation, this.progress, sectionsDone));
            }
        } finally {
            // UiUpdater mode 1 hands the status view and the failed labels collected so far to
            // onRefreshFinished.
            this.activity.runOnUiThread(new UiUpdater(this.activity, this.generation, this.status, failed, 1));
        }
        return Done.INSTANCE;
    }
}
