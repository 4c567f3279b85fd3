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
 * Takes the ad off screen when the player controls show. It cancels any pending hide runnable,
 * resets the ad overlay, then moves the next ad's time forward.
 */
public final class ControlsHideAction implements Function0 {
    public final Ref.ObjectRef tickerState;
    public final LinearLayout banner;
    public final Ref.BooleanRef lCardFlag;
    public final Ref.LongRef qrTimer;
    public final TextView tickerText;
    public final LinearLayout qrView;
    public final Ref.LongRef slotEndTime;
    public final VideoPlayerView video;
    public final FrameLayout overlayView;
    public final Ref.LongRef nextAdTime;
    public final LinearLayout lowerThirdView;
    public final FrameLayout tickerView;
    public final TextView lCardText;
    public final Ref.ObjectRef currentAd;
    public final Ref.ObjectRef lowerThirdState;
    public final LinearLayout lCardSide;
    public final Ref.ObjectRef qrState;
    public final Ref.BooleanRef lCardShown;
    public final Ref.ObjectRef hideState;

    public ControlsHideAction(Ref.ObjectRef hideState, Ref.LongRef nextAdTime, FrameLayout overlayView, LinearLayout banner,
                              Ref.ObjectRef tickerState, Ref.BooleanRef lCardFlag, Ref.LongRef qrTimer, TextView tickerText,
                              FrameLayout tickerView, LinearLayout lowerThirdView, LinearLayout qrView, Ref.BooleanRef lCardShown,
                              LinearLayout lCardSide, TextView lCardText, Ref.ObjectRef currentAd,
                              Ref.LongRef slotEndTime, Ref.ObjectRef qrState, Ref.ObjectRef lowerThirdState, VideoPlayerView video) {
        this.hideState = hideState;
        this.nextAdTime = nextAdTime;
        this.overlayView = overlayView;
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

    /**
     * The deadline uses elapsedRealtime, so wall-clock changes do not shift it. At 120000 ms
     * uptime it becomes 135000 ms. Always returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke() {
        Ref.ObjectRef hideRunnable = this.hideState;
        Runnable hideTask = (Runnable) hideRunnable.element;
        FrameLayout overlay = this.overlayView;
        // The hide slot may be empty. A queued runnable is removed from the overlay, the
        // same view that is passed last to hideAdOverlay.
        if (hideTask != null) {
            overlay.removeCallbacks(hideTask);
        }
        // Cleared either way, so the slot never keeps a runnable that is no longer queued.
        hideRunnable.element = null;
        // Runs after the cancel, so a hide runnable posted earlier cannot run once the overlay
        // is reset.
        MainActivity.hideAdOverlay(this.banner, this.tickerState, this.lCardFlag,
                this.qrTimer, this.tickerText, this.tickerView, this.lowerThirdView,
                this.qrView, this.lCardShown, this.lCardSide, this.lCardText,
                this.currentAd, this.slotEndTime, this.qrState, this.lowerThirdState,
                this.video, overlay);
        // Deadline 15 s from now
        this.nextAdTime.element = SystemClock.elapsedRealtime() + 15000L;
        return Unit.INSTANCE;
    }
}
