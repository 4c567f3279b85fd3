package app.ui;

import android.widget.FrameLayout;

import com.vtechhub.ott.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Deferred callback for one channel row; it only passes its captured channel, container and index
 * to showChannelPreview.
 */
public final class ChannelRowTask implements Function0 {
    public final MainActivity activity;
    public final JSONObject json;
    public final FrameLayout container;
    public final int index;

    public ChannelRowTask(MainActivity activity, JSONObject json, FrameLayout container, int index) {
        this.activity = activity;
        this.json = json;
        this.container = container;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        activity.showChannelPreview(json, container, index);
        return Unit.INSTANCE;
    }
}
