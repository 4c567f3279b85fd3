/*
 * Loads catalog data through XtreamClient on the calling thread and posts the outcome to the UI
 * thread. Mode 0 fetches the stream list and then the category list for the section named by
 * streamType, parses each as a JSONArray and posts both through MediaTask. Mode 1 fetches one
 * series' info and posts it through MediaTask. Failures are caught and posted as a UiTask in mode
 * 0 or an ErrorRunnable in mode 1.
 */
package app.ui;

import android.app.Activity;

import com.vtechhub.ott.MainActivity;

import app.common.Done;
import kotlin.jvm.functions.Function0;
import app.loader.XtreamClient;
import app.media.MediaTask;
import app.playback.UiTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor overload picks the mode. (api, seriesId, …) gives mode 1, series info.
 * (streamType, api, …) gives mode 0, a stream and category listing. Both take the same types, so
 * argument order alone decides.
 */
public final class StreamLoadTask implements Function0 {
    public final int mode;
    public final XtreamClient api;
    public final MainActivity activity;
    public final String categoryName;
    public final String streamType;

    public StreamLoadTask(XtreamClient api, String seriesId, MainActivity activity, String seriesName) {
        this.mode = 1;
        this.api = api;
        // In this mode the streamType field holds the series id, which invoke later passes to
        // getSeriesInfo.
        this.streamType = seriesId;
        this.activity = activity;
        this.categoryName = seriesName;
    }

    @Override
    public final Object invoke() {
        String streamType = this.streamType;
        switch (this.mode) {
            case 0: {
                Activity activity = this.activity;
                String categoryName = this.categoryName;
                try {
                    // Any string other than "Movies" or "Series" is treated as live, and it
                    // fetches get_live_streams and get_live_categories.
                    boolean isMovies = streamType.equals("Movies");
                    XtreamClient api = this.api;
                    JSONArray streams;
                    if (isMovies) {
                        streams = new JSONArray(XtreamClient.executeApi$default(api, "get_vod_streams", 2));
                    } else if (streamType.equals("Series")) {
                        streams = new JSONArray(XtreamClient.executeApi$default(api, "get_series", 2));
                    } else {
                        streams = new JSONArray(XtreamClient.executeApi$default(api, "get_live_streams", 2));
                    }
                    // Streams are fetched before categories, so if the first call or its parse
                    // throws, categories are never requested.
                    JSONArray categories;
                    if (streamType.equals("Movies")) {
                        categories = new JSONArray(XtreamClient.executeApi$default(api, "get_vod_categories", 2));
                    } else if (streamType.equals("Series")) {
                        categories = new JSONArray(XtreamClient.executeApi$default(api, "get_series_categories", 2));
                    } else {
                        categories = new JSONArray(XtreamClient.executeApi$default(api, "get_live_categories", 2));
                    }
                    activity.runOnUiThread(new MediaTask(categoryName, activity, streams, categories, 1));
                } catch (Exception e) {
                    // The error task also gets categoryName, the same value a success would have
                    // passed to MediaTask.
                    activity.runOnUiThread(new UiTask(activity, e, categoryName, 7));
                }
                return Done.INSTANCE;
            }
            default: {
                XtreamClient api = this.api;
                MainActivity activity = this.activity;
                String categoryName = this.categoryName;
                try {
                    // streamType holds the series id here, as set by the four-argument constructor
                    // that begins with the client.
                    JSONObject seriesInfo = api.getSeriesInfo(streamType);
                    activity.runOnUiThread(new MediaTask(activity, api, seriesInfo, categoryName, 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new ErrorRunnable(activity, e, 1));
                }
                return Done.INSTANCE;
            }
        }
    }

    public StreamLoadTask(String streamType, XtreamClient api, MainActivity activity, String categoryName) {
        this.mode = 0;
        this.streamType = streamType;
        this.api = api;
        this.activity = activity;
        this.categoryName = categoryName;
    }
}
