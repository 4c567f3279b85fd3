package app.playback;

import android.app.Dialog;
import android.widget.TextView;

import app.media.Callback;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import sink.ReleaseListener;

/**
 * Posted where a background job ends without its result. Mode 0: the next catch-up recording
 * could not be looked up; mode 4: an audio track was released; mode 12: the episode list of the
 * player's episode panel failed to load.
 */
public final class EpgFallbackRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public EpgFallbackRunnable(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public EpgFallbackRunnable(MediaPlayer player, MainActivity activity) {
        this(player, activity, 0);
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 4:
                ((ReleaseListener) this.first).onAudioTrackReleased((Callback) this.second);
                return;
            case 12:
                // Nothing to show once the panel has closed; otherwise the loading line says so.
                if (((Dialog) this.first).isShowing()) {
                    ((TextView) this.second).setText("Unable to load episodes");
                }
                return;
            default: {
                MainActivity activity = (MainActivity) this.second;
                // As with CatchUpRunnable, dropped once the user left the player or another
                // playback started.
                if (Intrinsics.areEqual(activity.screen, "player") && activity.player == this.first) {
                    activity.showToast("Unable to load the next recording");
                    activity.showNavOverlay(true);
                }
                return;
            }
        }
    }
}
