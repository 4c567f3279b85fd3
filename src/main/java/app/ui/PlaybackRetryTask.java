package app.ui;

import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

/**
 * Delayed check scheduled when playback enters buffering. It retries the stream only if that same
 * buffering episode is still going.
 */
public final class PlaybackRetryTask implements Runnable {

    public final int requestId;
    public final g1.d_2 playbackState;
    public final A.K_2 player;
    public final boolean isRetry;
    public final g1.e_2 position;
    public final MainActivity activity;
    public final g1.d_2 stallCounter;
    public final g1.d_2 retryCounter;
    public final g1.c_2 infoHolder;
    public final JSONObject streamInfo;
    public final TextView statusView;
    public final g1.d_2 replayCounter;
    public final g1.f_2 errorHolder;

    public PlaybackRetryTask(int requestId, g1.d_2 counter, A.K_2 player, boolean isRetry,
                     g1.e_2 positionHolder, MainActivity activity,
                     g1.d_2 reconnectCounter, g1.d_2 replayCounter, g1.c_2 infoHolder,
                     JSONObject meta, TextView statusView, g1.d_2 retryCounter,
                     g1.f_2 errorHolder) {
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
        if (this.requestId == this.playbackState.h && this.player.D() == 2 && this.player.C()) {
            if (!this.isRetry) {
                // Only when isRetry is false, the position holder keeps the larger of its value
                // and the current position, so it never moves backward.
                this.position.h = Math.max(this.position.h, this.player.w());
            }
            MainActivity.retryStream(this.playbackState, this.stallCounter, this.retryCounter, this.isRetry, this.infoHolder, this.streamInfo, this.activity, this.statusView, this.player, this.replayCounter, this.errorHolder, this.position);
        }
    }
}
