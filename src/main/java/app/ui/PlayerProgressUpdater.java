package app.ui;

import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

/**
 * Repeating once-a-second refresher for the player screen's position and duration labels and seek
 * bar, and a throttled saver of watch progress. It reschedules itself only while the player screen
 * is open and the activity still holds the same player, so replacing the player or leaving the
 * screen ends the loop.
 */
public final class PlayerProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final g1.f_2 seekHolder;
    public final A.K_2 player;
    public final TextView positionView;
    public final TextView durationView;
    public final boolean isCatchupMode;
    public final g1.e_2 progressState;
    public final String streamId;
    public final String channelName;
    public final String channelGroup;
    public final JSONObject channelJson;

    public PlayerProgressUpdater(MainActivity activity, A.K_2 player, boolean isCatchupMode,
                                 String streamId, g1.e_2 progressState,
                                 String channelName, String channelGroup, JSONObject channelJson,
                                 TextView positionView, TextView durationView, g1.f_2 seekHolder) {
        this.activity = activity;
        this.player = player;
        this.isCatchupMode = isCatchupMode;
        this.streamId = streamId;
        this.progressState = progressState;
        this.channelName = channelName;
        this.channelGroup = channelGroup;
        this.channelJson = channelJson;
        this.positionView = positionView;
        this.durationView = durationView;
        this.seekHolder = seekHolder;
    }

    public final void run() {
        A.K_2 mediaPlayer = this.player;

        // Both checks must pass before re-posting; otherwise the loop stops for good and nothing
        // else here restarts it.
        if (g1.a_2.a(this.activity.screen, "player") && this.activity.player == mediaPlayer) {

            // In catch-up mode nothing is saved or shown, but the loop keeps running.
            if (!this.isCatchupMode) {
                if (this.streamId != null && mediaPlayer.g()) {
                    long currentTimeMs = SystemClock.elapsedRealtime();
                    g1.e_2 progressState = this.progressState;

                    // Persist progress at most every five seconds
                    if (currentTimeMs - progressState.h >= 5000) {
                        this.activity.savePlaybackProgress(this.streamId, mediaPlayer);
                        this.activity.saveWatchMeta(this.streamId, this.channelName, this.channelGroup, this.channelJson);
                        progressState.h = currentTimeMs;
                    }
                }

                this.positionView.setText(MainActivity.formatDuration(mediaPlayer.w()));
                long dur = mediaPlayer.B();
                if (dur > 0 && dur != -9223372036854775807L) {
                    this.durationView.setText(MainActivity.formatDuration(dur));
                    SeekBar seekBar = (SeekBar) this.seekHolder.i;
                    if (seekBar != null) {
                        // Scaled to 0..1000, e.g. 30000 against a dur of 120000 gives 250; the
                        // product is computed in long before the int cast.
                        int progress = (int) (mediaPlayer.w() * 1000 / dur);
                        seekBar.setProgress(android.support.v4.media.session.b_2.e(progress, 0, 1000));
                    }
                }
            }
            this.activity.mainHandler.postDelayed(this, 1000L);
        }
    }
}
