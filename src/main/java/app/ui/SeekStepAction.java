package app.ui;

import app.playback.MediaPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Seeks the player 10 s back (mode 0, not below 0) or 10 s forward (any other mode).
 */
public final class SeekStepAction implements Function0 {
    public final int mode;
    public final MediaPlayer player;

    public SeekStepAction(MediaPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        // Does nothing when isCurrentMediaItemSeekable() is false. Forward steps are not capped here. Back steps stop at 0,
        // e.g. 4000 gives -6000, which becomes 0.
        if (this.mode != 0) {
            if (player.isCurrentMediaItemSeekable()) {
                player.seekTo(player.getCurrentPosition() + 10000L);
            }
        } else if (player.isCurrentMediaItemSeekable()) {
            long target = player.getCurrentPosition() - 10000L;
            if (target < 0L) {
                target = 0L;
            }
            player.seekTo(target);
        }
        return Unit.INSTANCE;
    }
}
