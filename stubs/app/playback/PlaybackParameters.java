// Stand-in for media3's PlaybackParameters, the value named by the listener callback
// PlayerListener.onPlaybackParametersChanged(PlaybackParameters) (playback parameters).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class PlaybackParameters {
}
