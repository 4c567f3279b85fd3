package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Mode 0 plays the item with streamId as section. Mode 1 stores the streamId under the current section
 * in lastFocusedIds and records the item as recent before playing. Other modes preview the item.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String streamId;
    public final JSONObject item;

    public ItemClickListener(MainActivity activity, String streamId, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.streamId = streamId;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MainActivity mainActivity;
        switch (this.mode) {
            case 0:
                mainActivity = this.activity;
                mainActivity.currentSection = this.streamId;
                mainActivity.playStream(this.item);
                return;
            case 1:
                mainActivity = this.activity;
                mainActivity.lastFocusedIds.put(mainActivity.currentSection, this.streamId);
                this.activity.saveRecent(this.item);
                this.activity.playStream(this.item);
                return;
            default:
                // A second click on the channel that is already previewed starts playback.
                if (Intrinsics.areEqual(this.activity.currentSection, "Live TV")) {
                    JSONObject currentStream = this.activity.previewedChannel;
                    // With no current stream this is null, which fails the match and falls through
                    // to the preview.
                    String currentId = currentStream == null ? null : currentStream.optString("stream_id");
                    if (Intrinsics.areEqual(currentId, this.streamId)) {
                        this.activity.saveRecent(this.item);
                        this.activity.playStream(this.item);
                        return;
                    }
                }
                this.activity.showChannelPreview(this.item);
                return;
        }
    }
}
