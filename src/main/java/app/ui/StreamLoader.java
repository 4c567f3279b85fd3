/*
 * Two background jobs, each keyed by requestId. Mode 0 shows a channel preview unless that request
 * has already been shown. Mode 1 downloads the movie and series catalogs, writes them to the disk
 * cache while the request is still current, and hands each section to the UI thread.
 */
package app.ui;

import com.vtechhub.ott.MainActivity;


import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.List;

import app.loader.XtreamClient;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StreamLoader implements Function0 {

    public final int mode;
    public final int requestId;

    public final Object panel; // JSONObject (mode 0) or XtreamClient (mode 1)

    public final MainActivity activity;

    // mode 0: channel preview
    public StreamLoader(MainActivity activity, JSONObject selectedChannel, int requestId) {
        this.mode = 0;
        this.requestId = requestId;
        this.activity = activity;
        this.panel = selectedChannel;
    }

    public StreamLoader(XtreamClient panel, MainActivity activity, int requestId) {
        this.mode = 1;
        this.panel = panel;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                // lastIndex remembers the last request shown, so a second call with the same
                // requestId does nothing. Any other id, older or newer, replaces it.
                if (activity.lastIndex != requestId) {
                    activity.lastIndex = requestId;
                    activity.showChannelPreview((JSONObject) this.panel);
                }
                break;
            }

            default: {
                XtreamClient panel = (XtreamClient) this.panel;
                MainActivity activity = this.activity;
                int requestId = this.requestId;
                // Loads streams and categories of both sections, caching them while this request is still current
                for (String section : (List<String>) CollectionsKt.listOf(new String[]{"Movies", "Series"})) {
                    // Each section has its own try, so a failure in Movies still lets Series load.
                    // Each failure posts one ConfigCheckRunnable, so if both sections fail it is
                    // posted twice.
                    try {
                        JSONArray streamArray = Intrinsics.areEqual(section, "Movies")
                                ? new JSONArray(XtreamClient.executeApi$default(panel, "get_vod_streams", 2))
                                : new JSONArray(XtreamClient.executeApi$default(panel, "get_series", 2));
                        JSONArray categoryArray = Intrinsics.areEqual(section, "Movies")
                                ? new JSONArray(XtreamClient.executeApi$default(panel, "get_vod_categories", 2))
                                : new JSONArray(XtreamClient.executeApi$default(panel, "get_series_categories", 2));

                        // The key is read again for each section, so a key cleared after the
                        // Movies pass keeps Series off disk.
                        String cacheCatalogKey = activity.activeCatalogKey;
                        // The cache is written only while this request's id still equals
                        // sessionGeneration. Once another request or ClearCacheListener bumps the
                        // counter, this stale result no longer reaches disk.
                        if (requestId == activity.sessionGeneration && !StringsKt.isBlank(cacheCatalogKey)) {
                            activity.writeCatalogCache(cacheCatalogKey, section,
                                    streamArray, categoryArray, activity.username, activity.password, requestId, panel);
                        }

                        // The UI update is posted even when the cache write was skipped as stale,
                        // and it carries requestId with it.
                        activity.runOnUiThread(new CacheUpdateRunnable(requestId, activity, panel, section, streamArray, categoryArray));
                    } catch (Exception error) {
                        activity.runOnUiThread(new ConfigCheckRunnable(requestId, activity));
                    }
                }
                break;
            }
        }
        // Both modes return Unit, so callers get no value back. Results reach the app only through
        // the activity and the posted runnables.
        return Unit.INSTANCE;
    }
}
