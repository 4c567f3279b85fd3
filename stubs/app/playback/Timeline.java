// Stand-in for media3's Timeline, the value named by the listener callback
// PlayerListener.onTimelineChanged(Timeline) (timeline).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class Timeline {
}
