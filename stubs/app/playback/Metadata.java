// Stand-in for media3's Metadata, the value named by the listener callback
// PlayerListener.onMetadata(Metadata) (media metadata).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class Metadata {
}
