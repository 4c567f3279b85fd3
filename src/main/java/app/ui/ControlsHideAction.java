package app.ui;

import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import V0.d_2;
import com.vtechhub.ott.MainActivity;
import f1.a_2;
import g1.c_2;
import g1.e_2;
import g1.f_2;
import video.VideoPlayerView;

/**
 * Re-shows the player controls and restarts their auto-hide window. It cancels any pending hide
 * runnable, resets the controls, then moves the timer deadline forward.
 */
public final class ControlsHideAction implements a_2 {
    public final f_2 progressState;
    public final LinearLayout controlsRow;
    public final c_2 progressBar;
    public final e_2 timeState;
    public final TextView titleText;
    public final LinearLayout bottomBar;
    public final e_2 lockState;
    public final VideoPlayerView controller;
    public final FrameLayout controlsView;
    public final e_2 timer;
    public final LinearLayout topBar;
    public final FrameLayout overlayView;
    public final TextView durationText;
    public final f_2 volumeState;
    public final f_2 focusState;
    public final LinearLayout buttonRow;
    public final f_2 muteState;
    public final c_2 volumeBar;
    public final f_2 hideState;

    public ControlsHideAction(f_2 hideState, e_2 timer, FrameLayout controlsView, LinearLayout controlsRow,
                              f_2 progressState, c_2 progressBar, e_2 timeState, TextView titleText,
                              FrameLayout overlayView, LinearLayout topBar, LinearLayout bottomBar, c_2 volumeBar,
                              LinearLayout buttonRow, TextView durationText, f_2 volumeState,
                              e_2 lockState, f_2 muteState, f_2 focusState, VideoPlayerView controller) {
        this.hideState = hideState;
        this.timer = timer;
        this.controlsView = controlsView;
        this.controlsRow = controlsRow;
        this.progressState = progressState;
        this.progressBar = progressBar;
        this.timeState = timeState;
        this.titleText = titleText;
        this.overlayView = overlayView;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.volumeBar = volumeBar;
        this.buttonRow = buttonRow;
        this.durationText = durationText;
        this.volumeState = volumeState;
        this.lockState = lockState;
        this.muteState = muteState;
        this.focusState = focusState;
        this.controller = controller;
    }

    /**
     * The deadline uses elapsedRealtime, so wall-clock changes do not shift it. At 120000 ms
     * uptime it becomes 135000 ms. Always returns d_2.c.
     */
    @Override
    public final Object b() {
        int maxItems = MainActivity.MAX_ITEMS;
        f_2 hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.i;
        FrameLayout controls = this.controlsView;
        // The hide slot may be empty. A queued runnable is removed from the controls view, the
        // same view that is passed last to resetPreview.
        if (hideTask != null) {
            controls.removeCallbacks(hideTask);
        }
        // Cleared either way, so the slot never keeps a runnable that is no longer queued.
        hideRunnable.i = null;
        // Runs after the cancel, so a hide runnable posted earlier cannot run once the controls
        // are reset.
        MainActivity.resetPreview(this.controlsRow, this.progressState, this.progressBar,
                this.timeState, this.titleText, this.overlayView, this.topBar,
                this.bottomBar, this.volumeBar, this.buttonRow, this.durationText,
                this.volumeState, this.lockState, this.muteState, this.focusState,
                this.controller, controls);
        // Deadline 15 s from now
        this.timer.h = SystemClock.elapsedRealtime() + 15000L;
        return d_2.c;
    }
}
