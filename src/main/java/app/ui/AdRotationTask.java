package app.ui;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

import app.common.Lazy;
import app.playback.MediaPlayer;
import app.util.BoolHolder;
import app.util.Counter;
import app.util.EpgHolder;
import app.util.Intrinsics;
import app.util.LongRef;
import app.video.VideoPlayerView;

/**
 * Runs once a second on the overlay container and rotates through four ad slots. State lives in
 * the passed-in holders, so it survives between runs and is shared with anyone else holding them.
 * All timer values are elapsedRealtime milliseconds and must come from that same clock.
 */
public final class AdRotationTask implements Runnable {

    public final MainActivity activity;

    public final MediaPlayer playerState;

    public final FrameLayout overlayContainer;
    public final EpgHolder pendingCallback;

    public final EpgHolder currentAd;
    public final LongRef lowerThirdTimer;
    public final LongRef nextChangeTimer;

    public final EpgHolder tickerState;
    public final BoolHolder lCardFlag;

    public final LongRef qrTimer;

    public final Counter rotationCounter;

    public final LinearLayout bannerLayout;
    public final TextView tickerText;
    public final FrameLayout tickerView;

    public final LinearLayout lowerThirdView;
    public final LinearLayout qrView;
    public final LinearLayout lCardView;
    public final TextView lowerThirdText;
    public final LayoutUpdateRunnable fallbackTask;
    public final BoolHolder lCardEnabled;
    public final EpgHolder qrState;
    public final EpgHolder lowerThirdState;
    public final VideoPlayerView adSchedule;

    /**
     * Only some of the parameters are kept. The holders and views must be the same objects that
     * MainActivity's resetPreview works on.
     */
    public AdRotationTask(MainActivity activity, MediaPlayer playerState,
                          FrameLayout overlayContainer, EpgHolder pendingCallback,
                          EpgHolder currentAd, LongRef lowerThirdTimer, LongRef nextChangeTimer,
                          EpgHolder tickerState, BoolHolder lCardFlag, LongRef qrTimer,
                          EpgHolder earlier, Counter rotationCounter,
                          LinearLayout bannerLayout, TextView tickerText, FrameLayout tickerView,
                          LinearLayout spareLayout, LinearLayout lowerThirdView, ImageView imageView,
                          TextView caption, LinearLayout qrView, LinearLayout lCardView,
                          TextView lowerThirdText, LayoutUpdateRunnable fallbackTask,
                          BoolHolder lCardEnabled, EpgHolder qrState, EpgHolder lowerThirdState,
                          VideoPlayerView adSchedule, BoolHolder extraFlag, LongRef extraTimer,
                          String extraText, JSONObject extraConfig, Lazy extraLazy) {
        this.activity = activity;
        this.playerState = playerState;
        this.overlayContainer = overlayContainer;
        this.pendingCallback = pendingCallback;
        this.currentAd = currentAd;
        this.lowerThirdTimer = lowerThirdTimer;
        this.nextChangeTimer = nextChangeTimer;
        this.tickerState = tickerState;
        this.lCardFlag = lCardFlag;
        this.qrTimer = qrTimer;
        this.rotationCounter = rotationCounter;
        this.bannerLayout = bannerLayout;
        this.tickerText = tickerText;
        this.tickerView = tickerView;
        this.lowerThirdView = lowerThirdView;
        this.qrView = qrView;
        this.lCardView = lCardView;
        this.lowerThirdText = lowerThirdText;
        this.fallbackTask = fallbackTask;
        this.lCardEnabled = lCardEnabled;
        this.qrState = qrState;
        this.lowerThirdState = lowerThirdState;
        this.adSchedule = adSchedule;
    }

    @Override
    public final void run() {
        long nowMs;
        MainActivity activity = this.activity;
        // Stop when the screen is no longer "player", the player was replaced, or the container is
        // detached. Returning here skips the repost at the end, so the loop ends for good.
        boolean active = Intrinsics.areEqual(activity.screen, "player")
                && activity.player == this.playerState
                && this.overlayContainer.isAttachedToWindow();
        if (!active) return;
        nowMs = SystemClock.elapsedRealtime();

        View controlsLayout = activity.controlsLayout;
        boolean isControlsVisible = controlsLayout != null
                && controlsLayout.getVisibility() == View.VISIBLE;

        EpgHolder pendingCallback = this.pendingCallback;

        // While the controls are showing or playback is inactive, cancel the Runnable parked in
        // pendingCallback so it does not fire over the controls.
        if (isControlsVisible || !this.playerState.isActive()) {
            Runnable runnable = (Runnable) pendingCallback.value;
            if (runnable != null) {
                this.overlayContainer.removeCallbacks(runnable);
                pendingCallback.value = null;
            }
        }

        LongRef lowerThirdTimer = this.lowerThirdTimer;
        EpgHolder currentAd = this.currentAd;
        VideoPlayerView adSchedule = this.adSchedule;
        LongRef nextChangeTimer = this.nextChangeTimer;
        EpgHolder tickerState = this.tickerState;
        FrameLayout tickerView = this.tickerView;
        TextView tickerText = this.tickerText;
        EpgHolder qrState = this.qrState;
        LinearLayout qrView = this.qrView;
        LinearLayout lCardView = this.lCardView;
        LinearLayout lowerThirdView = this.lowerThirdView;
        TextView lowerThirdText = this.lowerThirdText;
        BoolHolder lCardEnabled = this.lCardEnabled;
        EpgHolder lowerThirdState = this.lowerThirdState;
        LongRef qrTimer = this.qrTimer;
        BoolHolder lCardFlag = this.lCardFlag;

        if (isControlsVisible || !this.playerState.isActive()) {
            // currentAd must hold a non-null CharSequence. An empty string means no ad is showing.
            if (((CharSequence) currentAd.value).length() > 0) {
                MainActivity.resetPreview(this.bannerLayout, tickerState, lCardFlag, qrTimer,
                        tickerText, tickerView, lowerThirdView, qrView,
                        lCardEnabled, lCardView, lowerThirdText, currentAd,
                        nextChangeTimer, qrState, lowerThirdState,
                        adSchedule, this.overlayContainer);
                // Hide the current ad and keep the next pick at least 15 s away, counted from now.
                lowerThirdTimer.value = nowMs + 15000L;
            }
        } else {
            if (((CharSequence) currentAd.value).length() > 0) {
                long nextChangeTime = nextChangeTimer.value;
                // The slot's time is up, so clear it and wait 10 s before choosing the next slot.
                if (nowMs >= nextChangeTime) {
                    EpgEntry tickerEntry = (EpgEntry) tickerState.value;
                    if (0L <= nowMs || nowMs >= nextChangeTime + 15000L) {
                        MainActivity.resetPreview(this.bannerLayout, tickerState, lCardFlag, qrTimer,
                                tickerText, tickerView, lowerThirdView, qrView,
                                lCardEnabled, lCardView, lowerThirdText, currentAd,
                                nextChangeTimer, qrState, lowerThirdState,
                                adSchedule, this.overlayContainer);
                        lowerThirdTimer.value = nowMs + 10000L;
                    }
                }
            } else if (nowMs >= lowerThirdTimer.value) {
                Counter rotationCounter = this.rotationCounter;
                int rotationIndex = rotationCounter.value;
                // Counter values 0, 1, 2 and 3 give ticker, lower third, QR and L-card. For
                // example, counter 5 gives slot 1, the lower third. If the int counter overflows,
                // the remainder goes negative and falls into the default case.
                int slotIndex = rotationIndex % 4;
                rotationCounter.value = rotationIndex + 1;

                // Cycle through the ticker, lower third, QR and L-card slots.
                switch (slotIndex) {
                    case 0: {
                        currentAd.value = "ticker";
                        tickerView.setVisibility(View.VISIBLE);
                        // Scroll the text from the ticker's right edge until it is fully off the
                        // left edge. The 10 s duration matches the 10 s slot below.
                        float fromX = tickerView.getWidth();
                        float toX = -(float) tickerText.getWidth();
                        Animation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
                        animation.setDuration(10000L);
                        animation.setRepeatCount(0);
                        animation.setInterpolator(new LinearInterpolator());
                        tickerText.startAnimation(animation);
                        nextChangeTimer.value = nowMs + 10000L;
                        break;
                    }
                    case 1:
                        currentAd.value = "lower_third";
                        lowerThirdView.setVisibility(View.VISIBLE);
                        nextChangeTimer.value = nowMs + 10000L;
                        break;
                    case 2:
                        currentAd.value = "qr";
                        qrView.setVisibility(View.VISIBLE);
                        // The QR and L-card slots stay up for 12 s. The ticker and lower third get
                        // 10 s.
                        nextChangeTimer.value = nowMs + 12000L;
                        break;
                    default:
                        this.fallbackTask.run();
                        if (lCardEnabled.value) {
                            currentAd.value = "lcard";
                            nextChangeTimer.value = nowMs + 12000L;
                        } else {
                            lowerThirdTimer.value = nowMs + 10000L;
                        }
                        break;
                }
                // An empty currentAd is logged as "none".
                Log.i("VBOX_ADS", "Scheduler selected=" +
                        (((CharSequence) currentAd.value).length() == 0
                                ? "none" : (String) currentAd.value));
            }
        }

        // Repost so this runs again in 1 s. It is only reached while the checks at the top pass.
        this.overlayContainer.postDelayed(this, 1000L);
    }
}
