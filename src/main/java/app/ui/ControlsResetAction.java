package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import com.vtechhub.ott.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import app.view.VideoPlayerView;

/**
 * Works like ControlsHideAction, with four differences. It also cancels hideTask, uses overlayView
 * for cancelling and resetting, sets no new deadline, and clears the activity's hideAdAction.
 */
public final class ControlsResetAction implements Function0 {
    public final FrameLayout overlayView;
    public final AdRotationTask hideTask;
    public final LinearLayout controlsRow;
    public final Ref.ObjectRef progressState;
    public final Ref.LongRef timeState;
    public final TextView titleText;
    public final LinearLayout bottomBar;
    public final VideoPlayerView controller;
    public final LinearLayout topBar;
    public final FrameLayout containerView;
    public final TextView durationText;
    public final Ref.ObjectRef volumeState;
    public final Ref.LongRef lockState;
    public final MainActivity activity;
    public final Ref.ObjectRef focusState;
    public final LinearLayout buttonRow;
    public final Ref.ObjectRef muteState;
    public final Ref.BooleanRef volumeBar;
    public final Ref.ObjectRef hideState;
    public final Ref.BooleanRef progressBar;

    public ControlsResetAction(FrameLayout overlayView, AdRotationTask hideTask, Ref.ObjectRef hideState,
                               MainActivity activity, LinearLayout controlsRow, Ref.ObjectRef progressState,
                               Ref.BooleanRef progressBar, Ref.LongRef timeState, TextView titleText,
                               FrameLayout containerView, LinearLayout topBar, LinearLayout bottomBar,
                               Ref.BooleanRef volumeBar, LinearLayout buttonRow, TextView durationText,
                               Ref.ObjectRef volumeState, Ref.LongRef lockState, Ref.ObjectRef muteState,
                               Ref.ObjectRef focusState, VideoPlayerView controller) {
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
    public final Object invoke() {
        FrameLayout overlay = this.overlayView;
        // Both hideTask and the hide-slot runnable are cancelled on overlayView before the reset,
        // so neither can run after it.
        overlay.removeCallbacks(this.hideTask);
        Ref.ObjectRef hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.element;
        // The slot may be empty. It is cleared either way, so no stale runnable stays referenced.
        if (hideTask != null) {
            overlay.removeCallbacks(hideTask);
        }
        hideRunnable.element = null;
        // containerView fills the sixth slot, which ControlsHideAction fills with its overlay.
        // overlayView is passed last.
        MainActivity.resetPreview(this.controlsRow, this.progressState, this.progressBar,
                this.timeState, this.titleText, this.containerView, this.topBar,
                this.bottomBar, this.volumeBar, this.buttonRow, this.durationText,
                this.volumeState, this.lockState, this.muteState, this.focusState,
                this.controller, overlay);
        // The activity is left with no category adapter after every reset.
        this.activity.hideAdAction = null;
        return Unit.INSTANCE;
    }
}
