// Stand-in for the media3 value named by the listener callback t.K_2.F(t.J) (media metadata). app.playback.MediaPlayer
// never fires that callback, so the type carries no members.
package app.playback;

public final class Metadata {
}
