// Stand-in for media3's PositionInfo (Player.PositionInfo), the value named by the listener callback
// PlayerListener.onPositionDiscontinuity(int, PositionInfo, PositionInfo).
// app.playback.MediaPlayer never fires that callback, so the type carries no members.
package app.playback;

public final class PositionInfo {
}
