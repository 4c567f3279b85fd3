/*
 * Tears down the ad overlay and stops ad rotation when run as a Kotlin Function0 callback. The Ref
 * holders are shared by reference with the code that built this action, so emptying hideState here
 * is visible to every other holder of that Ref. Order inside invoke matters: both pending
 * runnables are cancelled on overlayView before MainActivity.hideAdOverlay runs, and
 * activity.hideAdAction is cleared only after that call returns.
 */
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
 * Works like ControlsHideAction, with three differences. It also cancels rotationTask, sets no new
 * deadline, and clears the activity's hideAdAction.
 */
public final class ControlsResetAction implements Function0 {
    public final FrameLayout overlayView;
    /**
     * The ad rotation Runnable; this action only cancels it on overlayView and never posts it
     * again.
     */
    public final AdRotationTask rotationTask;
    public final LinearLayout banner;
    public final Ref.ObjectRef tickerState;
    public final Ref.LongRef qrTimer;
    public final TextView tickerText;
    public final LinearLayout qrView;
    public final VideoPlayerView video;
    public final LinearLayout lowerThirdView;
    public final FrameLayout tickerView;
    public final TextView lCardText;
    public final Ref.ObjectRef currentAd;
    public final Ref.LongRef slotEndTime;
    public final MainActivity activity;
    public final Ref.ObjectRef lowerThirdState;
    public final LinearLayout lCardSide;
    public final Ref.ObjectRef qrState;
    public final Ref.BooleanRef lCardShown;
    /**
     * Shared slot holding the pending hide Runnable, or null when none is queued.
     */
    public final Ref.ObjectRef hideState;
    public final Ref.BooleanRef lCardFlag;

    /**
     * The constructor only stores references and touches no view, so the action can be built well
     * before it runs.
     */
    public ControlsResetAction(FrameLayout overlayView, AdRotationTask rotationTask, Ref.ObjectRef hideState,
                               MainActivity activity, LinearLayout banner, Ref.ObjectRef tickerState,
                               Ref.BooleanRef lCardFlag, Ref.LongRef qrTimer, TextView tickerText,
                               FrameLayout tickerView, LinearLayout lowerThirdView, LinearLayout qrView,
                               Ref.BooleanRef lCardShown, LinearLayout lCardSide, TextView lCardText,
                               Ref.ObjectRef currentAd, Ref.LongRef slotEndTime, Ref.ObjectRef qrState,
                               Ref.ObjectRef lowerThirdState, VideoPlayerView video) {
        this.overlayView = overlayView;
        this.rotationTask = rotationTask;
        this.hideState = hideState;
        this.activity = activity;
        this.banner = banner;
        this.tickerState = tickerState;
        this.lCardFlag = lCardFlag;
        this.qrTimer = qrTimer;
        this.tickerText = tickerText;
        this.tickerView = tickerView;
        this.lowerThirdView = lowerThirdView;
        this.qrView = qrView;
        this.lCardShown = lCardShown;
        this.lCardSide = lCardSide;
        this.lCardText = lCardText;
        this.currentAd = currentAd;
        this.slotEndTime = slotEndTime;
        this.qrState = qrState;
        this.lowerThirdState = lowerThirdState;
        this.video = video;
    }

    @Override
    public final Object invoke() {
        // View.removeCallbacks does nothing for a runnable that is not queued, so invoke may run
        // more than once without harm.
        FrameLayout overlay = this.overlayView;
        // Both rotationTask and the hide-slot runnable are cancelled on overlayView before the reset,
        // so neither can run after it.
        overlay.removeCallbacks(this.rotationTask);
        Ref.ObjectRef hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.element;
        if (hideTask != null) {
            overlay.removeCallbacks(hideTask);
        }
        // Emptying the slot means a second invoke reads null and skips the cancel for this
        // runnable.
        hideRunnable.element = null;
        // As in ControlsHideAction, the ad overlay itself is passed last.
        MainActivity.hideAdOverlay(this.banner, this.tickerState, this.lCardFlag,
                this.qrTimer, this.tickerText, this.tickerView, this.lowerThirdView,
                this.qrView, this.lCardShown, this.lCardSide, this.lCardText,
                this.currentAd, this.slotEndTime, this.qrState, this.lowerThirdState,
                this.video, overlay);
        // The activity is left with no ad to hide after every reset.
        this.activity.hideAdAction = null;
        // Unit.INSTANCE only satisfies Function0, so callers get no useful result.
        return Unit.INSTANCE;
    }
}
