package app.ui;

import android.widget.FrameLayout;

import com.vtechhub.ott.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Deferred callback for one channel row; it only passes its captured channel, frame and requestId
 * to showChannelPreview.
 */
public final class ChannelRowTask implements Function0 {
    public final MainActivity activity;
    public final JSONObject channel;
    public final FrameLayout frame;
    public final int requestId;

    public ChannelRowTask(MainActivity activity, JSONObject channel, FrameLayout frame, int requestId) {
        this.activity = activity;
        this.channel = channel;
        this.frame = frame;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke() {
        activity.showChannelPreview(channel, frame, requestId);
        return Unit.INSTANCE;
    }
}
