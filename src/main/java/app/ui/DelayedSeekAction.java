/*
 * Seeks a player to a stored position and resumes it, but only while the activity still shows the
 * "player" screen.
 */
package app.ui;

import app.playback.MediaPlayer;
import kotlin.Unit;
import com.vtechhub.ott.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedSeekAction implements Function0 {
    public final MainActivity activity;
    public final MediaPlayer player;
    public final long position;

    public DelayedSeekAction(MainActivity activity, MediaPlayer player, long position) {
        this.activity = activity;
        this.player = player;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        if (Intrinsics.areEqual(activity.screen, "player")) {
            MediaPlayer current = activity.player;
            MediaPlayer session = this.player;
            // Identity check: if the activity has switched to another player since this action was
            // built, the old one is not seeked or played.
            if (current == session) {
                session.seekTo(this.position);
                session.play();
            }
        }
        return Unit.INSTANCE;
    }
}
