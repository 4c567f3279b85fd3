// Stand-in for the media3 value named by the listener callback t.K_2.w(v.c_2) (subtitle cues).
// app.playback.MediaPlayer renders no subtitles and never fires that callback, so the type carries no members.
package app.playback;

public final class CueGroup {
}
