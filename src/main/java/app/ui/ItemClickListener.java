package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Mode 0 plays the item in the given section. Mode 1 stores the section under the current section
 * in lastFocusedIds and records the item as recent before playing. Other modes preview the item.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String section;
    public final JSONObject item;

    public ItemClickListener(MainActivity activity, String section, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.section = section;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MainActivity mainActivity;
        switch (this.mode) {
            case 0:
                mainActivity = this.activity;
                mainActivity.currentSection = this.section;
                mainActivity.playStream(this.item);
                return;
            case 1:
                mainActivity = this.activity;
                mainActivity.lastFocusedIds.put(mainActivity.currentSection, this.section);
                this.activity.saveRecent(this.item);
                this.activity.playStream(this.item);
                return;
            default:
                // A second click on the channel that is already previewed starts playback.
                if (Intrinsics.areEqual(this.activity.currentSection, "Live TV")) {
                    JSONObject jSONObject = this.activity.previewedChannel;
                    // With no current stream this is null, which fails the match and falls through
                    // to the preview.
                    String optString = jSONObject == null ? null : jSONObject.optString("stream_id");
                    if (Intrinsics.areEqual(optString, this.section)) {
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
