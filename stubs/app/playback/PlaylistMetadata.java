// Stand-in for media3's playlist metadata, the value named by the listener callback
// PlayerListener.onPlaylistMetadataChanged(PlaylistMetadata).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class PlaylistMetadata {
}
