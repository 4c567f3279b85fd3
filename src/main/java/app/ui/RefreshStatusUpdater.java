/*
 * Runs one of two small UI-thread updates, with fields whose types depend on the constructor used.
 * In mode 0, during a current global refresh, it sets the section's row and the status line. In
 * mode 1 it zeroes the retry counter once the player is confirmed playing for the current request.
 */
package app.ui;

import android.widget.TextView;

import app.playback.MediaPlayer;

import com.vtechhub.ott.MainActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;


import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
/**
 * UI-thread runnable. Mode 0 marks a section as refreshing; mode 1 resets the retry counter.
 */
public final class RefreshStatusUpdater implements Runnable {
    // 0 shows refresh progress for a section, 1 clears a counter once the player is ready.
    public final int mode;
    public final int requestId;
    /**
     * holder is the label map in mode 0 and the reconnect counter in mode 1. Both types are
     * Serializable, which lets one field hold either.
     */
    public final Serializable holder;
    public final Object subject;
    public final Object target;
    public final MainActivity activity;

    /**
     * Mode 1 constructor: subject is the player and target is the retry counter to clear.
     */
    public RefreshStatusUpdater(int requestId, Ref.IntRef reconnectCounter, MediaPlayer player, Ref.IntRef retryCounter, MainActivity activity) {
        this.mode = 1;
        this.requestId = requestId;
        this.holder = reconnectCounter;
        this.subject = player;
        this.target = retryCounter;
        this.activity = activity;
    }

    /**
     * Mode 0 constructor: section is the upper-case label, for example MOVIES, used both as the
     * map key and in the status text.
     */
    public RefreshStatusUpdater(MainActivity activity, int requestId, LinkedHashMap labels, String section, TextView status) {
        this.mode = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.holder = labels;
        this.subject = section;
        this.target = status;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (Intrinsics.areEqual(this.activity.screen, "global_refresh")) {
                    // A stale generation or a different screen leaves both texts unchanged.
                    if (this.requestId == this.activity.sessionGeneration) {
                        // Example: subject MOVIES sets that row to Refreshing... and the status to
                        // Updating MOVIES...; the status is set even when no row exists for the
                        // label.
                        TextView label = (TextView) ((LinkedHashMap) this.holder).get((String) this.subject);
                        if (label != null) {
                            label.setText("Refreshing...");
                        }
                        ((TextView) this.target).setText("Updating " + this.subject + "...");
                        return;
                    }
                    return;
                }
                return;
            default:
                MediaPlayer player = (MediaPlayer) this.subject;
                // isPlayerActive is checked first; if it returns false, the counter is left as it
                // is.
                if (MainActivity.isPlayerActive(this.activity, player)) {
                    // The retry counter is cleared only for the current request, and only when the
                    // player returns 3 from getPlaybackState() and isPlaying() is true.
                    if (this.requestId == ((Ref.IntRef) this.holder).element) {
                        if (player.getPlaybackState() == 3) {
                            if (player.isPlaying()) {
                                ((Ref.IntRef) this.target).element = 0;
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
