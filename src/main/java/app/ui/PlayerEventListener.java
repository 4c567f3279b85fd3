/*
 * Listens to fullscreen playback events and drives the status label, the nav overlay and stream
 * recovery. Buffering increments bufferCounter and schedules a PlaybackRetryTask. Ready and ended
 * both increment bufferCounter, replayCounter and reconnectCounter, so pending delayed checks see
 * a newer serial and stop. Ready also schedules a RefreshStatusUpdater. Ended starts a catch-up
 * EPG lookup, shows the overlay, or reconnects live TV. Errors record the exception and call
 * retryStream. The Ref holders are shared with those tasks and retryStream, and each handler that
 * acts first checks isPlayerActive, so events from a replaced player are ignored. The other
 * callbacks are empty.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.util.List;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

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

public final class PlayerEventListener implements PlayerListener {
    public final TextView statusView;
    public final MainActivity activity;
    public final Ref.IntRef bufferCounter;
    public final MediaPlayer player;
    /**
     * True selects the live behavior: logging the ready time, reconnecting on end, and not keeping
     * a resume position on errors.
     */
    public final boolean reconnectEnabled;
    /**
     * Measured on SystemClock.elapsedRealtime, the same clock used for the ready-time log.
     */
    public final long startTimeMs;
    public final String title;
    public final Ref.IntRef replayCounter;
    public final Ref.IntRef reconnectCounter;
    /**
     * When null, reaching the end clears no saved watch progress.
     */
    public final String contentId;
    /**
     * The value "Catch-up" switches the end-of-stream path to the archive lookup.
     */
    public final String section;
    public final Ref.LongRef positionHolder;
    public final Ref.BooleanRef errorShown;
    public final JSONObject meta;
    public final Ref.IntRef retryCounter;
    public final Ref.ObjectRef errorHolder;

    public PlayerEventListener(TextView statusView, MainActivity activity,
                               Ref.IntRef bufferCounter, MediaPlayer player,
                               boolean reconnectEnabled, long startTimeMs, String title,
                               Ref.IntRef replayCounter, Ref.IntRef reconnectCounter, String contentId,
                               String section, Ref.LongRef positionHolder, Ref.BooleanRef errorShown,
                               JSONObject metadata, Ref.IntRef retryCounter,
                               Ref.ObjectRef errorHolder) {
        this.statusView = statusView;
        this.activity = activity;
        this.bufferCounter = bufferCounter;
        this.player = player;
        this.reconnectEnabled = reconnectEnabled;
        this.startTimeMs = startTimeMs;
        this.title = title;
        this.replayCounter = replayCounter;
        this.reconnectCounter = reconnectCounter;
        this.contentId = contentId;
        this.section = section;
        this.positionHolder = positionHolder;
        this.errorShown = errorShown;
        this.meta = metadata;
        this.retryCounter = retryCounter;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void a(final int n) {
    }

    @Override
    public final void onPlaybackStateChanged(final int playbackState) {
        if (!MainActivity.isPlayerActive(this.activity, this.player)) {
            return;
        }
        // 2 = buffering, 3 = ready, 4 = ended
        if (playbackState == 2) {
            this.statusView.setText("\u2026 BUFFERING");
            this.activity.showNavOverlay(false);
            // For example, a counter of 4 becomes serial 5. If ready arrives within 20 seconds the
            // counter becomes 6, so the scheduled check sees 5 ≠ 6 and does nothing.
            final int serial = this.bufferCounter.element + 1;
            this.bufferCounter.element = serial;
            // Scheduled only when player.getPlayWhenReady() is true; PlaybackRetryTask checks the same flag again
            // when it fires.
            if (this.player.getPlayWhenReady()) {
                this.activity.mainHandler.postDelayed(new PlaybackRetryTask(serial, this.bufferCounter, this.player, this.reconnectEnabled, this.positionHolder, this.activity, this.reconnectCounter, this.replayCounter, this.errorShown, this.meta, this.statusView, this.retryCounter, this.errorHolder), 20000L);
            }
            return;
        }
        if (playbackState != 3) {
            if (playbackState != 4) {
                return;
            }
            // These increments cancel any pending stall check and status refresh, because their
            // stored serials no longer match.
            ++this.bufferCounter.element;
            ++this.replayCounter.element;
            ++this.reconnectCounter.element;
            this.statusView.setText("\u21bb REPLAY");
            if (this.contentId != null) {
                this.activity.clearWatchProgress(this.contentId);
            }
            // For catch-up, an EpgLookupTask needs a stream_id that is not blank and an
            // archiveEndTime above zero. archiveLookupStarted is set before the thread starts, so later end
            // events start no second loader.
            if (this.section.equals("Catch-up")) {
                // Catch-up never falls through to the reconnect branch: every path inside this
                // block returns.
                if (this.activity.archiveLookupStarted) {
                    return;
                }
                final JSONObject playingItem = this.activity.playingItem;
                if (playingItem == null) {
                    return;
                }
                final XtreamClient dataStore = this.activity.dataStore;
                if (dataStore == null) {
                    return;
                }
                final String streamId = playingItem.optString("stream_id");
                final long archiveEndTime = this.activity.archiveEndTime;
                // A blank stream_id or a zero archiveEndTime leaves the stream ended with the
                // REPLAY label and starts nothing.
                if (!StringsKt.isBlank(streamId) && archiveEndTime > 0L) {
                    this.activity.archiveLookupStarted = true;
                    ThreadsKt.thread(true, false, null, null, -1, new EpgLookupTask(dataStore, streamId, this.activity, archiveEndTime, this.player, playingItem));
                }
                return;
            }
            // Ended non-live content only shows the overlay, with the REPLAY label set above.
            if (!this.reconnectEnabled) {
                this.activity.showNavOverlay(false);
                return;
            }
            this.statusView.setText("\u21bb RECONNECTING LIVE TV");
            // Live streams that end are restarted through the same retryStream path used for
            // stalls and errors.
            MainActivity.retryStream(this.bufferCounter, this.reconnectCounter, this.replayCounter, this.reconnectEnabled, this.errorShown, this.meta, this.activity, this.statusView, this.player, this.retryCounter, this.errorHolder, this.positionHolder);
            return;
        }
        else {
            if (this.reconnectEnabled) {
                // For example, a start at 10,000 ms and ready at 11,250 ms logs 1250 ms.
                Log.i("ORBIT_CHANNEL_SPEED", "Live channel ready in " + (SystemClock.elapsedRealtime() - this.startTimeMs) + " ms: " + this.title);
            }
            ++this.bufferCounter.element;
            ++this.replayCounter.element;
            ++this.reconnectCounter.element;
            // The label reflects isPlaying at this moment. onIsPlayingChanged keeps it current
            // afterwards.
            this.statusView.setText(this.player.isPlaying() ? "\u2161 PAUSE" : "\u25b6 PLAY");
            this.activity.showNavOverlay(true);
            // The serial is read after the increment, so a later ready or ended event makes this
            // refresh obsolete.
            final int serial = this.reconnectCounter.element;
            this.activity.mainHandler.postDelayed(new RefreshStatusUpdater(serial, this.reconnectCounter, this.player, this.retryCounter, this.activity), 30000L);
            return;
        }
    }

    @Override
    public final void onPlaybackParametersChanged(final PlaybackParameters parameters) {
    }

    @Override
    public final void onPlaylistMetadataChanged(final PlaylistMetadata playlistMetadata) {
    }

    @Override
    public final void onTimelineChanged(final Timeline timeline) {
    }

    @Override
    public final void f(final boolean b) {
    }

    @Override
    public final void g(final int n) {
    }

    @Override
    public final void i() {
    }

    @Override
    public final void j(final boolean b) {
    }

    @Override
    public final void onTracksChanged(final Tracks tracks) {
    }

    @Override
    public final void onPlayerErrorChanged(final PlaybackException error) {
    }

    @Override
    public final void onPositionDiscontinuity(final int n, final PositionInfo oldPosition, final PositionInfo newPosition) {
    }

    @Override
    public final void n(final List list) {
    }

    @Override
    public final void onDeviceInfoChanged(final DeviceInfo deviceInfo) {
    }

    @Override
    public final void onVideoSizeChanged(final VideoSize videoSize) {
    }

    @Override
    public final void r(final int n, final boolean b) {
    }

    @Override
    public final void t(final int n, final boolean b) {
    }

    @Override
    public final void u(final float n) {
    }

    @Override
    public final void v(final boolean b) {
    }

    @Override
    public final void onCues(final CueGroup cueGroup) {
    }

    @Override
    public final void onPlayerError(final PlaybackException error) {
        if (!MainActivity.isPlayerActive(this.activity, this.player)) {
            return;
        }
        // Stored before retryStream, which receives the same holder.
        this.errorHolder.element = error;
        Log.w("ORBIT_PLAYER", "Fullscreen error: " + error.getErrorCodeName() + "; " + MainActivity.describeError(this.activity, error));
        if (!this.reconnectEnabled) {
            // For non-live content the holder keeps the furthest position reached, so it never
            // moves backward.
            this.positionHolder.element = Math.max(this.positionHolder.element, this.player.getCurrentPosition());
        }
        MainActivity.retryStream(this.bufferCounter, this.reconnectCounter, this.replayCounter, this.reconnectEnabled, this.errorShown, this.meta, this.activity, this.statusView, this.player, this.retryCounter, this.errorHolder, this.positionHolder);
    }

    @Override
    public final void y(final int n, final int n2) {
    }

    @Override
    public final void onMediaMetadataChanged(final MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onMediaItemTransition(final MediaItem mediaItem, final int n) {
    }

    @Override
    public final void C(final int n) {
    }

    @Override
    public final void onMetadata(final Metadata metadata) {
    }

    @Override
    public final void onIsPlayingChanged(final boolean playing) {
        if (!MainActivity.isPlayerActive(this.activity, this.player)) {
            return;
        }
        // The label is refreshed only in the ready state, and only while player.getPlayerError() is null.
        if (this.player.getPlaybackState() == 3) {
            if (this.player.getPlayerError() == null) {
                this.statusView.setText(playing ? "\u2161 PAUSE" : "\u25b6 PLAY");
            }
        }
        // Starting playback shows the overlay. Pausing does not hide it.
        if (playing) {
            this.activity.showNavOverlay(true);
        }
    }
}
