package app.ui;

import A.K_2;
import V0.d_2;
import com.vtechhub.ott.MainActivity;
import f1.a_2;

/**
 * Seeks the player 10 s back (mode 0, not below 0) or 10 s forward (any other mode).
 */
public final class SeekStepAction implements a_2 {
    public final int mode;
    public final K_2 player;

    public SeekStepAction(K_2 player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final Object b() {
        K_2 player = this.player;
        int maxItems = MainActivity.MAX_ITEMS;
        // Does nothing when f() is false. Forward steps are not capped here. Back steps stop at 0,
        // e.g. 4000 gives -6000, which becomes 0.
        if (this.mode != 0) {
            if (player.f()) {
                player.j(5, player.w() + 10000L);
            }
        } else if (player.f()) {
            long target = player.w() - 10000L;
            if (target < 0L) {
                target = 0L;
            }
            player.j(5, target);
        }
        return d_2.c;
    }
}
