/*
 * Runs once a second on the overlay container's queue while the player screen is showing, rotating
 * ad overlays over the video. Each run reads and writes state shared through Ref holders:
 * currentAd names the overlay on screen, slotEndTime says when it comes down, nextAdTime says when
 * the next may start, and rotationCounter picks which one. With the controls visible or playback
 * paused, a showing overlay is hidden through MainActivity.hideAdOverlay and the next start is
 * pushed back. Every run that passes the activity check reposts itself, so the loop ends once the
 * screen, player or attachment changes.
 */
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
import app.view.VideoPlayerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AdRotationTask implements Runnable {

    public final MainActivity activity;

    public final MediaPlayer player;

    public final FrameLayout overlayContainer;
    /**
     * Holds a Runnable posted on overlayContainer; it is removed, and the holder cleared, whenever
     * the controls show or playback stops.
     */
    public final Ref.ObjectRef pendingCallback;

    /**
     * Name of the overlay on screen, ticker, lower_third, qr or lcard, or empty for none; it must
     * not hold null because its length is read on each run.
     */
    public final Ref.ObjectRef currentAd;
    /**
     * Elapsed-realtime milliseconds before which no new overlay starts.
     */
    public final Ref.LongRef nextAdTime;
    /**
     * Elapsed-realtime milliseconds at which the showing overlay is taken down.
     */
    public final Ref.LongRef slotEndTime;

    public final Ref.ObjectRef tickerState;
    public final Ref.BooleanRef lCardFlag;

    public final Ref.LongRef qrTimer;

    /**
     * Counts overlays started; its value modulo 4 picks the slot, so the four kinds take turns.
     */
    public final Ref.IntRef rotationCounter;

    public final LinearLayout bannerLayout;
    public final TextView tickerText;
    public final FrameLayout tickerView;

    public final LinearLayout lowerThirdView;
    public final LinearLayout qrView;
    public final LinearLayout lCardSide;
    public final TextView lCardText;
    /**
     * Its effect is read back through lCardShown right after it runs.
     */
    public final LayoutUpdateRunnable lCardLayout;
    public final Ref.BooleanRef lCardShown;
    public final Ref.ObjectRef qrState;
    public final Ref.ObjectRef lowerThirdState;
    public final VideoPlayerView video;

    /**
     * Only some of the parameters are kept. The holders and views must be the same objects that
     * MainActivity's hideAdOverlay works on.
     */
    public AdRotationTask(MainActivity activity, MediaPlayer player,
                          FrameLayout overlayContainer, Ref.ObjectRef pendingCallback,
                          Ref.ObjectRef currentAd, Ref.LongRef nextAdTime, Ref.LongRef slotEndTime,
                          Ref.ObjectRef tickerState, Ref.BooleanRef lCardFlag, Ref.LongRef qrTimer,
                          Ref.ObjectRef earlier, Ref.IntRef rotationCounter,
                          LinearLayout bannerLayout, TextView tickerText, FrameLayout tickerView,
                          LinearLayout spareLayout, LinearLayout lowerThirdView, ImageView lCardImage,
                          TextView qrCaption, LinearLayout qrView, LinearLayout lCardSide,
                          TextView lCardText, LayoutUpdateRunnable lCardLayout,
                          Ref.BooleanRef lCardShown, Ref.ObjectRef qrState, Ref.ObjectRef lowerThirdState,
                          VideoPlayerView video, Ref.BooleanRef extraFlag, Ref.LongRef extraTimer,
                          String tickerMessage, JSONObject ads, Lazy preferences) {
        this.activity = activity;
        this.player = player;
        this.overlayContainer = overlayContainer;
        this.pendingCallback = pendingCallback;
        this.currentAd = currentAd;
        this.nextAdTime = nextAdTime;
        this.slotEndTime = slotEndTime;
        this.tickerState = tickerState;
        this.lCardFlag = lCardFlag;
        this.qrTimer = qrTimer;
        this.rotationCounter = rotationCounter;
        this.bannerLayout = bannerLayout;
        this.tickerText = tickerText;
        this.tickerView = tickerView;
        this.lowerThirdView = lowerThirdView;
        this.qrView = qrView;
        this.lCardSide = lCardSide;
        this.lCardText = lCardText;
        this.lCardLayout = lCardLayout;
        this.lCardShown = lCardShown;
        this.qrState = qrState;
        this.lowerThirdState = lowerThirdState;
        this.video = video;
    }

    @Override
    public final void run() {
        long nowMs;
        MainActivity activity = this.activity;
        // Acts only while the activity is on the player screen with this same player and the
        // container is attached; otherwise it returns without reposting, which ends the loop.
        boolean active = Intrinsics.areEqual(activity.screen, "player")
                && activity.player == this.player
                && this.overlayContainer.isAttachedToWindow();
        if (!active) return;
        // elapsedRealtime is monotonic and keeps counting during sleep, so all deadlines are
        // measured against it.
        nowMs = SystemClock.elapsedRealtime();

        View controlsLayout = activity.controlsLayout;
        boolean isControlsVisible = controlsLayout != null
                && controlsLayout.getVisibility() == View.VISIBLE;

        Ref.ObjectRef pendingCallback = this.pendingCallback;

        if (isControlsVisible || !this.player.isPlaying()) {
            Runnable runnable = (Runnable) pendingCallback.element;
            if (runnable != null) {
                this.overlayContainer.removeCallbacks(runnable);
                pendingCallback.element = null;
            }
        }

        Ref.LongRef nextAdTime = this.nextAdTime;
        Ref.ObjectRef currentAd = this.currentAd;
        VideoPlayerView video = this.video;
        Ref.LongRef slotEndTime = this.slotEndTime;
        Ref.ObjectRef tickerState = this.tickerState;
        FrameLayout tickerView = this.tickerView;
        TextView tickerText = this.tickerText;
        Ref.ObjectRef qrState = this.qrState;
        LinearLayout qrView = this.qrView;
        LinearLayout lCardSide = this.lCardSide;
        LinearLayout lowerThirdView = this.lowerThirdView;
        TextView lCardText = this.lCardText;
        Ref.BooleanRef lCardShown = this.lCardShown;
        Ref.ObjectRef lowerThirdState = this.lowerThirdState;
        Ref.LongRef qrTimer = this.qrTimer;
        Ref.BooleanRef lCardFlag = this.lCardFlag;

        // Same test as above, now deciding between hiding an overlay and scheduling one.
        if (isControlsVisible || !this.player.isPlaying()) {
            if (((CharSequence) currentAd.element).length() > 0) {
                MainActivity.hideAdOverlay(this.bannerLayout, tickerState, lCardFlag, qrTimer,
                        tickerText, tickerView, lowerThirdView, qrView,
                        lCardShown, lCardSide, lCardText, currentAd,
                        slotEndTime, qrState, lowerThirdState,
                        video, this.overlayContainer);
                // Example: an overlay hidden at nowMs 50000 leaves nextAdTime at 65000, so no new
                // overlay can start before then.
                nextAdTime.element = nowMs + 15000L;
            }
        } else {
            if (((CharSequence) currentAd.element).length() > 0) {
                long nextChangeTime = slotEndTime.element;
                // Once the slot's end time is reached, the overlay is hidden and a 10 s gap
                // follows before the next one.
                if (nowMs >= nextChangeTime) {
                    if (0L <= nowMs || nowMs >= nextChangeTime + 15000L) {
                        MainActivity.hideAdOverlay(this.bannerLayout, tickerState, lCardFlag, qrTimer,
                                tickerText, tickerView, lowerThirdView, qrView,
                                lCardShown, lCardSide, lCardText, currentAd,
                                slotEndTime, qrState, lowerThirdState,
                                video, this.overlayContainer);
                        nextAdTime.element = nowMs + 10000L;
                    }
                }
            } else if (nowMs >= nextAdTime.element) {
                Ref.IntRef rotationCounter = this.rotationCounter;
                int rotationIndex = rotationCounter.element;
                // Example: counter 6 gives slot 2, the QR overlay, and the counter becomes 7, so
                // slot 3 comes next.
                int slotIndex = rotationIndex % 4;
                rotationCounter.element = rotationIndex + 1;

                // Cycle through the ticker, lower third, QR and L-card slots.
                switch (slotIndex) {
                    case 0: {
                        currentAd.element = "ticker";
                        tickerView.setVisibility(View.VISIBLE);
                        // The text slides from the container's right edge until its own full width
                        // has left on the left, over 10 s to match the slot length.
                        float fromX = tickerView.getWidth();
                        float toX = -(float) tickerText.getWidth();
                        Animation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
                        animation.setDuration(10000L);
                        animation.setRepeatCount(0);
                        animation.setInterpolator(new LinearInterpolator());
                        tickerText.startAnimation(animation);
                        slotEndTime.element = nowMs + 10000L;
                        break;
                    }
                    case 1:
                        currentAd.element = "lower_third";
                        lowerThirdView.setVisibility(View.VISIBLE);
                        slotEndTime.element = nowMs + 10000L;
                        break;
                    case 2:
                        currentAd.element = "qr";
                        qrView.setVisibility(View.VISIBLE);
                        // QR and L-card slots stay up 12 s, the others 10 s.
                        slotEndTime.element = nowMs + 12000L;
                        break;
                    default:
                        // If the card did not show, currentAd stays empty and a start is retried
                        // 10 s later; the counter has already advanced, so that retry takes slot
                        // 0.
                        this.lCardLayout.run();
                        if (lCardShown.element) {
                            currentAd.element = "lcard";
                            slotEndTime.element = nowMs + 12000L;
                        } else {
                            nextAdTime.element = nowMs + 10000L;
                        }
                        break;
                }
                // Logs the chosen slot, or none when the L-card did not show.
                Log.i("VBOX_ADS", "Scheduler selected=" +
                        (((CharSequence) currentAd.element).length() == 0
                                ? "none" : (String) currentAd.element));
            }
        }

        // Posting this same runnable schedules the next check one second later on the container's
        // queue.
        this.overlayContainer.postDelayed(this, 1000L);
    }
}
