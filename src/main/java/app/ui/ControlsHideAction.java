package app.ui;

import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import com.vtechhub.ott.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.view.VideoPlayerView;

/**
 * Re-shows the player controls and restarts their auto-hide window. It cancels any pending hide
 * runnable, resets the controls, then moves the timer deadline forward.
 */
public final class ControlsHideAction implements Function0 {
    public final Ref.ObjectRef progressState;
    public final LinearLayout controlsRow;
    public final Ref.BooleanRef progressBar;
    public final Ref.LongRef timeState;
    public final TextView titleText;
    public final LinearLayout bottomBar;
    public final Ref.LongRef lockState;
    public final VideoPlayerView controller;
    public final FrameLayout controlsView;
    public final Ref.LongRef timer;
    public final LinearLayout topBar;
    public final FrameLayout overlayView;
    public final TextView durationText;
    public final Ref.ObjectRef volumeState;
    public final Ref.ObjectRef focusState;
    public final LinearLayout buttonRow;
    public final Ref.ObjectRef muteState;
    public final Ref.BooleanRef volumeBar;
    public final Ref.ObjectRef hideState;

    public ControlsHideAction(Ref.ObjectRef hideState, Ref.LongRef timer, FrameLayout controlsView, LinearLayout controlsRow,
                              Ref.ObjectRef progressState, Ref.BooleanRef progressBar, Ref.LongRef timeState, TextView titleText,
                              FrameLayout overlayView, LinearLayout topBar, LinearLayout bottomBar, Ref.BooleanRef volumeBar,
                              LinearLayout buttonRow, TextView durationText, Ref.ObjectRef volumeState,
                              Ref.LongRef lockState, Ref.ObjectRef muteState, Ref.ObjectRef focusState, VideoPlayerView controller) {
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
     * uptime it becomes 135000 ms. Always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke() {
        Ref.ObjectRef hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.element;
        FrameLayout controls = this.controlsView;
        // The hide slot may be empty. A queued runnable is removed from the controls view, the
        // same view that is passed last to resetPreview.
        if (hideTask != null) {
            controls.removeCallbacks(hideTask);
        }
        // Cleared either way, so the slot never keeps a runnable that is no longer queued.
        hideRunnable.element = null;
        // Runs after the cancel, so a hide runnable posted earlier cannot run once the controls
        // are reset.
        MainActivity.resetPreview(this.controlsRow, this.progressState, this.progressBar,
                this.timeState, this.titleText, this.overlayView, this.topBar,
                this.bottomBar, this.volumeBar, this.buttonRow, this.durationText,
                this.volumeState, this.lockState, this.muteState, this.focusState,
                this.controller, controls);
        // Deadline 15 s from now
        this.timer.element = SystemClock.elapsedRealtime() + 15000L;
        return Unit.INSTANCE;
    }
}
