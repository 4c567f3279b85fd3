/*
 * A stall check that PlayerEventListener posts 20 seconds after the player enters buffering. It
 * does nothing if the player is no longer the active one, or if bufferCounter has moved past the
 * serial it was created with. Any later buffering, ready or ended event moves that counter. If the
 * same buffering spell is still on and playback is requested, it hands all the shared Ref holders
 * to MainActivity.retryStream.
 */
package app.ui;

import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import app.playback.MediaPlayer;

import org.json.JSONObject;

import kotlin.jvm.internal.Ref;

public final class PlaybackRetryTask implements Runnable {

    /**
     * The bufferCounter value assigned when this check was scheduled.
     */
    public final int serial;
    public final Ref.IntRef bufferCounter;
    public final MediaPlayer player;
    public final boolean reconnectEnabled;
    /**
     * Shared with PlayerEventListener, which raises it the same way before retrying after a player
     * error.
     */
    public final Ref.LongRef position;
    public final MainActivity activity;
    public final Ref.IntRef reconnectCounter;
    public final Ref.IntRef replayCounter;
    public final Ref.BooleanRef errorShown;
    public final JSONObject streamInfo;
    public final TextView statusView;
    public final Ref.IntRef retryCounter;
    public final Ref.ObjectRef errorHolder;

    public PlaybackRetryTask(int serial, Ref.IntRef bufferCounter, MediaPlayer player, boolean reconnectEnabled,
                     Ref.LongRef positionHolder, MainActivity activity,
                     Ref.IntRef reconnectCounter, Ref.IntRef replayCounter, Ref.BooleanRef errorShown,
                     JSONObject meta, TextView statusView, Ref.IntRef retryCounter,
                     Ref.ObjectRef errorHolder) {
        this.serial = serial;
        this.bufferCounter = bufferCounter;
        this.player = player;
        this.reconnectEnabled = reconnectEnabled;
        this.position = positionHolder;
        this.activity = activity;
        this.reconnectCounter = reconnectCounter;
        this.replayCounter = replayCounter;
        this.errorShown = errorShown;
        this.streamInfo = meta;
        this.statusView = statusView;
        this.retryCounter = retryCounter;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run() {
        // A replaced or released player's stale check must not restart the current stream.
        if (!MainActivity.isPlayerActive(this.activity, this.player)) {
            return;
        }
        // Still buffering the same attempt after the delay: treat it as a stall.
        if (this.serial == this.bufferCounter.element && this.player.getPlaybackState() == 2 && this.player.getPlayWhenReady()) {
            if (!this.reconnectEnabled) {
                // Only when reconnectEnabled is false, the position holder keeps the larger of its value
                // and the current position, so it never moves backward.
                this.position.element = Math.max(this.position.element, this.player.getCurrentPosition());
            }
            // Passes the same shared holders as PlayerEventListener's retry calls, so retry,
            // reconnect and replay counts stay consistent across both paths.
            MainActivity.retryStream(this.bufferCounter, this.reconnectCounter, this.replayCounter, this.reconnectEnabled, this.errorShown, this.streamInfo, this.activity, this.statusView, this.player, this.retryCounter, this.errorHolder, this.position);
        }
    }
}
