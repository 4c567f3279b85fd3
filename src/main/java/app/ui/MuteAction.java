package app.ui;

import app.playback.MediaPlayer;
import kotlin.Unit;
import com.vtechhub.ott.MainActivity;
import kotlin.jvm.functions.Function0;

/**
 * Player control action selected by {@link #mode}:
 * <ul>
 *   <li>mode 0 — shows the track dialog with {@code false}</li>
 *   <li>mode 1 — shows the track dialog with {@code true}</li>
 *   <li>any other mode — toggles mute on the player and shows a toast</li>
 * </ul>
 */
public final class MuteAction implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final MediaPlayer player;

    /** Mute toggle (mode 2). */
    public MuteAction(MediaPlayer player, MainActivity activity) {
        this.mode = 2;
        this.player = player;
        this.activity = activity;
    }

    /** Action for the given mode. */
    public MuteAction(MainActivity activity, MediaPlayer player, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        MediaPlayer player = this.player;

        switch (this.mode) {
            case 0 -> {
                activity.showTrackDialog(player, false);
            }
            case 1 -> {
                activity.showTrackDialog(player, true);
            }
            default -> {
                // Any volume above 0.01 is muted to 0. A volume of 0.01 or below counts as muted
                // and is restored to full 1.0, e.g. 0.005 becomes 1.0.
                float volume = player.getVolume() > 0.01f ? 0.0f : 1.0f;
                player.setVolume(volume);
                // The toast reads the volume after the update, so it reflects the volume actually applied.
                boolean muted = player.getVolume() == 0.0f;
                activity.showToast(muted ? "Muted" : "Sound on");
            }
        }
        return Unit.INSTANCE;
    }
}
