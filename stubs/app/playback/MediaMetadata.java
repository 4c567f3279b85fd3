// Stand-in for media3's MediaMetadata, the value named by the listener callback
// PlayerListener.onMediaMetadataChanged(MediaMetadata) (media metadata).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class MediaMetadata {
}
