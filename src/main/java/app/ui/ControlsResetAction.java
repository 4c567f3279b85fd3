package app.ui;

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
 * Works like ControlsHideAction, with four differences. It also cancels hideTask, uses overlayView
 * for cancelling and resetting, sets no new deadline, and clears the activity's categoryAdapter.
 */
public final class ControlsResetAction implements a_2 {
    public final FrameLayout overlayView;
    public final AdRotationTask hideTask;
    public final LinearLayout controlsRow;
    public final f_2 progressState;
    public final e_2 timeState;
    public final TextView titleText;
    public final LinearLayout bottomBar;
    public final VideoPlayerView controller;
    public final LinearLayout topBar;
    public final FrameLayout containerView;
    public final TextView durationText;
    public final f_2 volumeState;
    public final e_2 lockState;
    public final MainActivity activity;
    public final f_2 focusState;
    public final LinearLayout buttonRow;
    public final f_2 muteState;
    public final c_2 volumeBar;
    public final f_2 hideState;
    public final c_2 progressBar;

    public ControlsResetAction(FrameLayout overlayView, AdRotationTask hideTask, f_2 hideState,
                               MainActivity activity, LinearLayout controlsRow, f_2 progressState,
                               c_2 progressBar, e_2 timeState, TextView titleText,
                               FrameLayout containerView, LinearLayout topBar, LinearLayout bottomBar,
                               c_2 volumeBar, LinearLayout buttonRow, TextView durationText,
                               f_2 volumeState, e_2 lockState, f_2 muteState,
                               f_2 focusState, VideoPlayerView controller) {
        this.overlayView = overlayView;
        this.hideTask = hideTask;
        this.hideState = hideState;
        this.activity = activity;
        this.controlsRow = controlsRow;
        this.progressState = progressState;
        this.progressBar = progressBar;
        this.timeState = timeState;
        this.titleText = titleText;
        this.containerView = containerView;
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

    @Override
    public final Object b() {
        int maxItems = MainActivity.MAX_ITEMS;
        FrameLayout overlay = this.overlayView;
        // Both hideTask and the hide-slot runnable are cancelled on overlayView before the reset,
        // so neither can run after it.
        overlay.removeCallbacks(this.hideTask);
        f_2 hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.i;
        // The slot may be empty. It is cleared either way, so no stale runnable stays referenced.
        if (hideTask != null) {
            overlay.removeCallbacks(hideTask);
        }
        hideRunnable.i = null;
        // containerView fills the sixth slot, which ControlsHideAction fills with its overlay.
        // overlayView is passed last.
        MainActivity.resetPreview(this.controlsRow, this.progressState, this.progressBar,
                this.timeState, this.titleText, this.containerView, this.topBar,
                this.bottomBar, this.volumeBar, this.buttonRow, this.durationText,
                this.volumeState, this.lockState, this.muteState, this.focusState,
                this.controller, overlay);
        // The activity is left with no category adapter after every reset.
        this.activity.categoryAdapter = null;
        return d_2.c;
    }
}
