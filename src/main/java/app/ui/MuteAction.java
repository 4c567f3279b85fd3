package app.ui;

import A.K_2;
import A.y_2;
import V0.d_2;
import com.vtechhub.ott.MainActivity;
import f1.a_2;
import w.v_2;

/**
 * Player control action selected by {@link #mode}:
 * <ul>
 *   <li>mode 0 — shows the track dialog with {@code false}</li>
 *   <li>mode 1 — shows the track dialog with {@code true}</li>
 *   <li>any other mode — toggles mute on the player and shows a toast</li>
 * </ul>
 */
public final class MuteAction implements a_2 {
    public final int mode;
    public final MainActivity activity;
    public final K_2 player;

    /** Mute toggle (mode 2). */
    public MuteAction(K_2 player, MainActivity activity) {
        this.mode = 2;
        this.player = player;
        this.activity = activity;
    }

    /** Action for the given mode. */
    public MuteAction(MainActivity activity, K_2 player, int event) {
        this.mode = event;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final Object b() {
        MainActivity activity = this.activity;
        K_2 player = this.player;

        switch (this.mode) {
            case 0 -> {
                int maxItems = MainActivity.MAX_ITEMS;
                activity.showTrackDialog(player, false);
            }
            case 1 -> {
                int maxItems = MainActivity.MAX_ITEMS;
                activity.showTrackDialog(player, true);
            }
            default -> {
                int maxItems = MainActivity.MAX_ITEMS;
                player.Y();
                // Any volume above 0.01 is muted to 0. A volume of 0.01 or below counts as muted
                // and is restored to full 1.0, e.g. 0.005 becomes 1.0.
                float target = player.Y > 0.01f ? 0.0f : 1.0f;
                player.Y();
                // Clamped to 0..1. N and l.e(22, ...) run only when the value actually changes, so
                // toggling to the current value sends nothing.
                float clamped = v_2.h(target, 0.0f, 1.0f);
                if (player.Y != clamped) {
                    player.Y = clamped;
                    player.N(1, 2, clamped * player.B.e);
                    y_2 em = new y_2(clamped);
                    player.l.e(22, em);
                }
                player.Y();
                // The toast reads Y after the update, so it reflects the volume actually applied.
                boolean muted = player.Y == 0.0f;
                activity.showToast(muted ? "Muted" : "Sound on");
            }
        }
        return d_2.c;
    }
}
