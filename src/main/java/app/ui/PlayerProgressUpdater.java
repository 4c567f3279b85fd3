/*
 * Runnable that reposts itself to mainHandler every second while the activity's screen is "player"
 * and activity.player is still this player. Outside catch-up mode it writes progress and watch
 * metadata at most every five seconds, refreshes the position and duration labels, and moves the
 * seek bar held in seekHolder. In catch-up mode it only reposts. progressState holds the
 * elapsedRealtime of the last save and persists between runs.
 */
package app.ui;

import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import app.playback.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import org.json.JSONObject;

public final class PlayerProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final Ref.ObjectRef seekHolder;
    public final MediaPlayer player;
    public final TextView positionView;
    public final TextView durationView;
    public final boolean isCatchupMode;
    public final Ref.LongRef progressState;
    public final String streamId;
    public final String title;
    public final String section;
    public final JSONObject item;

    public PlayerProgressUpdater(MainActivity activity, MediaPlayer player, boolean isCatchupMode,
                                 String streamId, Ref.LongRef progressState,
                                 String title, String section, JSONObject item,
                                 TextView positionView, TextView durationView, Ref.ObjectRef seekHolder) {
        this.activity = activity;
        this.player = player;
        this.isCatchupMode = isCatchupMode;
        this.streamId = streamId;
        this.progressState = progressState;
        this.title = title;
        this.section = section;
        this.item = item;
        this.positionView = positionView;
        this.durationView = durationView;
        this.seekHolder = seekHolder;
    }

    public final void run() {

        // Once the screen changes or the player is replaced, nothing is reposted and the loop
        // ends.
        if (Intrinsics.areEqual(this.activity.screen, "player") && this.activity.player == player) {

            if (!this.isCatchupMode) {
                // Progress is saved only for a known stream that is playing right now.
                if (this.streamId != null && player.isPlaying()) {
                    long currentTimeMs = SystemClock.elapsedRealtime();

                    // Persist progress at most every five seconds
                    if (currentTimeMs - progressState.element >= 5000) {
                        this.activity.savePlaybackProgress(this.streamId, player);
                        this.activity.saveWatchMeta(this.streamId, this.title, this.section, this.item);
                        // Recording the save time starts the next five-second window.
                        progressState.element = currentTimeMs;
                    }
                }

                this.positionView.setText(MainActivity.formatDuration(player.getCurrentPosition()));
                long duration = player.getDuration();
                // The duration label and seek bar stay unchanged until a positive duration is
                // reported.
                if (duration > 0 && duration != -9223372036854775807L) {
                    this.durationView.setText(MainActivity.formatDuration(duration));
                    SeekBar seekBar = (SeekBar) this.seekHolder.element;
                    if (seekBar != null) {
                        // Scaled to 0..1000, e.g. 30000 against a duration of 120000 gives 250; the
                        // product is computed in long before the int cast.
                        int progress = (int) (player.getCurrentPosition() * 1000 / duration);
                        seekBar.setProgress(RangesKt.coerceIn(progress, 0, 1000));
                    }
                }
            }
            // Reposted whether or not it is catch-up mode, as long as the check above passed.
            this.activity.mainHandler.postDelayed(this, 1000L);
        }
    }
}
