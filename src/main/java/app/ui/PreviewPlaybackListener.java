/*
 * Player listener for a live channel preview. It reacts only to playback state changes and errors;
 * every other callback is empty. Both handlers first call MainActivity.isCurrentPlayer with
 * previewRequest, so events from a player that a newer preview has replaced are ignored. On the
 * first error it switches the same player to the HLS URL that urlBuilder builds for the stream.
 * After that, errors show a message chosen by internet connectivity. The retry flag lives in a
 * Ref.BooleanRef, so whoever created the listener shares its state.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.playback.CueGroup;
import app.playback.DeviceInfo;
import app.playback.MediaItem;
import app.playback.MediaMetadata;
import app.playback.MediaPlayer;
import app.playback.Metadata;
import app.playback.PlaybackException;
import app.playback.PlaybackParameters;
import app.playback.PlayerListener;
import app.playback.PlaylistMetadata;
import app.playback.PositionInfo;
import app.playback.Timeline;
import app.playback.Tracks;
import app.playback.VideoSize;

import com.vtechhub.ott.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PreviewPlaybackListener implements PlayerListener {
    public final MainActivity activity;
    public final int previewRequest;
    /**
     * Set to true at the first error and never cleared here, so each Ref allows at most one format
     * fallback.
     */
    public final Ref.BooleanRef retryState;
    public final MediaPlayer player;
    public final TextView statusText;
    public final ProgressBar spinner;
    public final LinearLayout controls;
    public final XtreamClient urlBuilder;
    public final String streamId;

    public PreviewPlaybackListener(LinearLayout controls, ProgressBar spinner, TextView statusText, MainActivity activity,
                                   MediaPlayer player, int previewRequest, Ref.BooleanRef retryState,
                                   XtreamClient urlBuilder, String streamId) {
        this.controls = controls;
        this.spinner = spinner;
        this.statusText = statusText;
        this.activity = activity;
        this.player = player;
        this.previewRequest = previewRequest;
        this.retryState = retryState;
        this.urlBuilder = urlBuilder;
        this.streamId = streamId;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Ignores events from an outdated player or preview request.
        if (!MainActivity.isCurrentPlayer(activity, player, previewRequest)) return;

        switch (playbackState) {
            // Handled as buffering, shown with the spinner visible.
            case 2:
                controls.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                statusText.setText("Buffering live channel...");
                break;

            // Handled as ready; the overlay controls are hidden so the video shows.
            case 3:
                controls.setVisibility(View.GONE);
                break;

            // Handled as ended; the spinner stops and the user is asked to retry.
            case 4:
                controls.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                statusText.setText("Live stream ended. Press RETRY.");
                break;

            // Any other state keeps the controls visible and leaves the text unchanged.
            default:
                controls.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (!MainActivity.isCurrentPlayer(activity, player, previewRequest)) return;
        boolean online;

        // First failure: retry once with the HLS variant of the stream
        if (!retryState.element) {
            // Set before the fallback is tried, so if that stream fails too, the next error goes
            // to the message path instead of retrying again.
            retryState.element = true;
            statusText.setText("Trying alternative stream format...");
            try {
                String fallbackUrl = urlBuilder.liveUrl(streamId, "m3u8");
                MediaItem fallbackItem = new MediaItem(fallbackUrl, "application/x-mpegURL");
                player.setMediaItem(fallbackItem);
                player.prepare();
                player.setPlayWhenReady(true);
            } catch (Exception e) {
                spinner.setVisibility(View.GONE);
                Log.w("VBOX_PLAYER", "Preview exception", e);
                statusText.setText(activity.hasInternetConnection()
                        ? "Channel temporarily unavailable. Press RETRY or choose another channel."
                        : "No Internet Connection. Check Wi-Fi or Ethernet.");
            }
            return;
        }
        // Second or later error: the controls return and the spinner stops.
        spinner.setVisibility(View.GONE);
        controls.setVisibility(View.VISIBLE);
        Log.w("VBOX_PLAYER", "Preview error: " + error.getErrorCodeName() + "; " + MainActivity.describeError(activity, error));
        // Connectivity picks which of the two messages is shown.
        online = activity.hasInternetConnection();
        statusText.setText(online
                ? "Channel temporarily unavailable. Press RETRY or choose another channel."
                : "No Internet Connection. Check Wi-Fi or Ethernet.");
    }

    /**
     * These and all following callbacks have empty bodies, so the preview takes no action on those
     * events.
     */
    @Override
    public final void a(int i) {
    }

    @Override
    public final void onCues(CueGroup cues) {
    }

    @Override
    public final void n(List list) {
    }

    @Override
    public final void r(int i, boolean z) {
    }

    @Override
    public final void f(boolean z) {
    }

    @Override
    public final void j(boolean z) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters params) {
    }

    @Override
    public final void C(int i) {
    }

    @Override
    public final void onPlaylistMetadataChanged(PlaylistMetadata playlistMetadata) {
    }

    @Override
    public final void t(int i, boolean z) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem item, int reason) {
    }

    @Override
    public final void i() {
    }

    @Override
    public final void g(int repeatMode) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void v(boolean skipSilenceEnabled) {
    }

    @Override
    public final void y(int width, int height) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onPositionDiscontinuity(int i, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    @Override
    public final void u(float f) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }
}
