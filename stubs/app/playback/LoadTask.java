// Stand-in for media3's analytics collector as UiTask kind 0 reads it: the session it collects for,
// with the player (target) and the media-period queue tracker (state).
package app.playback;

import app.media.PlaybackState;

public final class LoadTask {
    public final Session session;

    public LoadTask(MediaPlayer player) {
        this.session = new Session(player);
    }

    public static final class Session {
        public final MediaPlayer target;
        public final PlaybackState state = new PlaybackState();

        public Session(MediaPlayer target) {
            this.target = target;
        }
    }
}
