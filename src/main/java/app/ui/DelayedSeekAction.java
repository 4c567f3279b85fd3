package app.ui;

import A.K_2;
import V0.d_2;
import com.vtechhub.ott.MainActivity;
import f1.a_2;

public final class DelayedSeekAction implements a_2 {
    public final MainActivity activity;
    public final K_2 player;
    public final long position;

    public DelayedSeekAction(MainActivity activity, K_2 player, long position) {
        this.activity = activity;
        this.player = player;
        this.position = position;
    }

    /**
     * Seeks only while the screen is still "player" and activity.player is the same instance
     * captured here. Otherwise nothing happens, so a replaced player is never seeked.
     */
    @Override
    public final Object b() {
        MainActivity activity = this.activity;
        if (g1.a_2.a(activity.screen, "player")) {
            K_2 current = activity.player;
            Y.d_2 session = this.player;
            if (current == session) {
                session.j(5, this.position);
                session.h();
            }
        }
        return d_2.c;
    }
}
