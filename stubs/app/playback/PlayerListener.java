// Stand-in for the media3 player's listener (Player.Listener): the callbacks PlayerEventListener and
// PreviewPlaybackListener implement, each a no-op by default. app.playback.MediaPlayer fires b (playback
// state), x (player error) and G (is playing), always on the main looper.
package app.playback;

import java.util.List;

public interface PlayerListener {
    default void a(int n) {
    }

    /** The playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    default void b(int playbackState) {
    }

    default void c(PlaybackParameters h_2) {
    }

    default void d(PlaylistMetadata i_2) {
    }

    default void e(Timeline x_2) {
    }

    default void f(boolean b) {
    }

    default void g(int n) {
    }

    default void i() {
    }

    default void j(boolean b) {
    }

    default void k(Tracks tracks) {
    }

    default void l(PlaybackException error) {
    }

    default void m(int n, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    default void n(List cues) {
    }

    default void o(DeviceInfo z) {
    }

    default void q(VideoSize d_2) {
    }

    default void r(int n, boolean b) {
    }

    default void t(int n, boolean b) {
    }

    default void u(float volume) {
    }

    default void v(boolean b) {
    }

    default void w(CueGroup cues) {
    }

    /** Playback failed; the player is idle and getPlayerError() returns the error. */
    default void x(PlaybackException error) {
    }

    default void y(int width, int height) {
    }

    default void z(MediaMetadata mediaMetadata) {
    }

    default void A(MediaItem mediaItem, int reason) {
    }

    default void C(int n) {
    }

    default void F(Metadata j) {
    }

    /** Playback started (true) or stopped (false) advancing: playWhenReady and ready. */
    default void G(boolean isPlaying) {
    }
}
