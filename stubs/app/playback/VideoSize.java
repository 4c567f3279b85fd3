// Stand-in for media3's VideoSize, the value named by the listener callback
// PlayerListener.onVideoSizeChanged(VideoSize) (video size).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class VideoSize {
}
