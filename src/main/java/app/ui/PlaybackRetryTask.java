package app.ui;

import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import app.playback.MediaPlayer;

import org.json.JSONObject;

import kotlin.jvm.internal.Ref;

/**
 * Delayed check scheduled when playback enters buffering. It retries the stream only if that same
 * buffering episode is still going.
 */
public final class PlaybackRetryTask implements Runnable {

    public final int requestId;
    public final Ref.IntRef playbackState;
    public final MediaPlayer player;
    public final boolean isRetry;
    public final Ref.LongRef position;
    public final MainActivity activity;
    public final Ref.IntRef stallCounter;
    public final Ref.IntRef retryCounter;
    public final Ref.BooleanRef infoHolder;
    public final JSONObject streamInfo;
    public final TextView statusView;
    public final Ref.IntRef replayCounter;
    public final Ref.ObjectRef errorHolder;

    public PlaybackRetryTask(int requestId, Ref.IntRef counter, MediaPlayer player, boolean isRetry,
                     Ref.LongRef positionHolder, MainActivity activity,
                     Ref.IntRef reconnectCounter, Ref.IntRef replayCounter, Ref.BooleanRef infoHolder,
                     JSONObject meta, TextView statusView, Ref.IntRef retryCounter,
                     Ref.ObjectRef errorHolder) {
        this.requestId = requestId;
        this.playbackState = counter;
        this.player = player;
        this.isRetry = isRetry;
        this.position = positionHolder;
        this.activity = activity;
        this.stallCounter = reconnectCounter;
        this.retryCounter = replayCounter;
        this.infoHolder = infoHolder;
        this.streamInfo = meta;
        this.statusView = statusView;
        this.replayCounter = retryCounter;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run() {
        // Does nothing once this player is no longer the active one.
        if (!MainActivity.isPlayerActive(this.activity, this.player)) {
            return;
        }
        // Still buffering the same attempt after the delay: treat it as a stall.
        if (this.requestId == this.playbackState.element && this.player.getPlaybackState() == 2 && this.player.getPlayWhenReady()) {
            if (!this.isRetry) {
                // Only when isRetry is false, the position holder keeps the larger of its value
                // and the current position, so it never moves backward.
                this.position.element = Math.max(this.position.element, this.player.getCurrentPosition());
            }
            MainActivity.retryStream(this.playbackState, this.stallCounter, this.retryCounter, this.isRetry, this.infoHolder, this.streamInfo, this.activity, this.statusView, this.player, this.replayCounter, this.errorHolder, this.position);
        }
    }
}
