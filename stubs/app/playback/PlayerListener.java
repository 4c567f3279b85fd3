// Stand-in for the media3 player's listener (Player.Listener): the callbacks PlayerEventListener and
// PreviewPlaybackListener implement, each a no-op by default. app.playback.MediaPlayer fires
// onPlaybackStateChanged, onPlayerError and onIsPlayingChanged, always on the main looper. Nothing here shows
// what the callbacks still named by a letter mean.
package app.playback;

import java.util.List;

public interface PlayerListener {
    default void a(int n) {
    }

    /** The playback state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
    default void onPlaybackStateChanged(int playbackState) {
    }

    default void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    default void onPlaylistMetadataChanged(PlaylistMetadata playlistMetadata) {
    }

    default void onTimelineChanged(Timeline timeline) {
    }

    default void f(boolean b) {
    }

    default void g(int n) {
    }

    default void i() {
    }

    default void j(boolean b) {
    }

    default void onTracksChanged(Tracks tracks) {
    }

    default void onPlayerErrorChanged(PlaybackException error) {
    }

    default void onPositionDiscontinuity(int n, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    default void n(List cues) {
    }

    default void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    default void onVideoSizeChanged(VideoSize videoSize) {
    }

    default void r(int n, boolean b) {
    }

    default void t(int n, boolean b) {
    }

    default void u(float volume) {
    }

    default void v(boolean b) {
    }

    default void onCues(CueGroup cueGroup) {
    }

    /** Playback failed; the player is idle and getPlayerError() returns the error. */
    default void onPlayerError(PlaybackException error) {
    }

    default void y(int width, int height) {
    }

    default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    default void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    default void C(int n) {
    }

    default void onMetadata(Metadata metadata) {
    }

    /** Playback started (true) or stopped (false) advancing: playWhenReady and ready. */
    default void onIsPlayingChanged(boolean isPlaying) {
    }
}
