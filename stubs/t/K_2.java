// Stand-in for the media3 player's listener (Player.Listener): the callbacks PlayerEventListener and
// PreviewPlaybackListener implement, each a no-op by default. app.playback.MediaPlayer fires b (playback
// state), x (player error) and G (is playing), always on the main looper.
package t;

import java.util.List;

public interface K_2 {
    default void a(int n) {
    }

    /** The playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    default void b(int playbackState) {
    }

    default void c(H_2 h_2) {
    }

    default void d(I_2 i_2) {
    }

    default void e(X_2 x_2) {
    }

    default void f(boolean b) {
    }

    default void g(int n) {
    }

    default void i() {
    }

    default void j(boolean b) {
    }

    default void k(c0_2 tracks) {
    }

    default void l(G_2 error) {
    }

    default void m(int n, L_2 oldPosition, L_2 newPosition) {
    }

    default void n(List cues) {
    }

    default void o(Z z) {
    }

    default void q(D_2 d_2) {
    }

    default void r(int n, boolean b) {
    }

    default void t(int n, boolean b) {
    }

    default void u(float volume) {
    }

    default void v(boolean b) {
    }

    default void w(v.c_2 cues) {
    }

    /** Playback failed; the player is idle and getPlayerError() returns the error. */
    default void x(G_2 error) {
    }

    default void y(int width, int height) {
    }

    default void z(B_2 mediaMetadata) {
    }

    default void A(y_2 mediaItem, int reason) {
    }

    default void C(int n) {
    }

    default void F(J j) {
    }

    /** Playback started (true) or stopped (false) advancing: playWhenReady and ready. */
    default void G(boolean isPlaying) {
    }
}
