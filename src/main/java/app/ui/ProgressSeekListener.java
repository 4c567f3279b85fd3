/*
 * Maps the seek bar's 0–1000 range onto the player's duration when the user drags, and updates the
 * position label. It hides the nav overlay while the thumb is held and shows it again on release.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.playback.MediaPlayer;

import com.vtechhub.ott.MainActivity;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;
    public final MediaPlayer player;
    public final TextView positionView;

    public ProgressSeekListener(MainActivity activity, MediaPlayer player, TextView positionView) {
        this.activity = activity;
        this.player = player;
        this.positionView = positionView;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Seek bar runs 0..1000 over the known duration; -9223372036854775807L marks an unknown one.
        if (fromUser && this.player.isCurrentMediaItemSeekable() && this.player.getDuration() > 0L && this.player.getDuration() != -9223372036854775807L) {
            // Only user drags seek. Example: progress = 250 on a duration of 3600000 seeks to 900000.
            // Multiplying before dividing keeps precision.
            this.player.seekTo(this.player.getDuration() * progress / 1000L);
            // The label shows the position the player reports right after seekTo.
            final long position = this.player.getCurrentPosition();
            this.positionView.setText(MainActivity.formatDuration(position));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // The overlay is hidden while dragging, so it does not cover the content during a seek.
        this.activity.showNavOverlay(false);
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Releasing the thumb brings the overlay back.
        this.activity.showNavOverlay(true);
    }
}
