package app.ui;

import android.app.Dialog;
import android.view.View;

import com.vtechhub.ott.MainActivity;

/**
 * Click handler for one entry of the channel picker dialog.
 */
public final class ChannelPickerClickListener implements View.OnClickListener {
    public final int channelIndex;
    public final Dialog dialog;
    public final MainActivity activity;

    public ChannelPickerClickListener(MainActivity activity, int channelIndex, Dialog dialog) {
        this.activity = activity;
        this.channelIndex = channelIndex;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Must be set before renderSection so the redraw sees the new value.
        this.activity.sortOrder = this.channelIndex;
        this.dialog.dismiss();
        this.activity.renderSection();
    }
}
