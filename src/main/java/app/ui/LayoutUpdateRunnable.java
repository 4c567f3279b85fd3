/*
 * Posted runnable that switches the player screen into the L-card layout. It first checks that the
 * same player is still on the player screen, that root is attached with a nonzero size and that
 * the controls are not visible. Only then does it size the three views, mark the shared lCardShown
 * flag and hide the lower third, QR and ticker views. If any check fails it changes nothing, and
 * nothing here posts it again.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.MediaPlayer;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import app.view.VideoPlayerView;

import com.vtechhub.ott.MainActivity;

/**
 * Splits the player screen into video, side card and text once the root has a real size.
 */
public final class LayoutUpdateRunnable implements Runnable {
   public final MainActivity activity;

   public final MediaPlayer mediaPlayer;

   public final FrameLayout root;

   public final VideoPlayerView video;

   public final LinearLayout lCardSide;

   public final TextView lCardText;

   public final Ref.BooleanRef lCardShown;

   public final LinearLayout lowerThirdView;

   public final LinearLayout qrView;

   public final FrameLayout tickerView;

   public LayoutUpdateRunnable(
      MainActivity activity, MediaPlayer mediaPlayer, FrameLayout root, VideoPlayerView video, LinearLayout lCardSide, TextView lCardText, Ref.BooleanRef lCardShown, LinearLayout lowerThirdView, LinearLayout qrView, FrameLayout tickerView
   ) {
      this.activity = activity;
      this.mediaPlayer = mediaPlayer;
      this.root = root;
      this.video = video;
      this.lCardSide = lCardSide;
      this.lCardText = lCardText;
      this.lCardShown = lCardShown;
      this.lowerThirdView = lowerThirdView;
      this.qrView = qrView;
      this.tickerView = tickerView;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      if (Intrinsics.areEqual(activity.screen, "player") && activity.player == this.mediaPlayer) {
         View root = this.root;
         // Width and height are 0 before the first layout pass and would give zero-sized views, so
         // an unmeasured root is skipped.
         if (root.isAttachedToWindow() && root.getWidth() > 0 && root.getHeight() > 0) {
            View controlsLayout = activity.controlsLayout;
            // Skipped while the controls are showing.
            if (controlsLayout == null || controlsLayout.getVisibility() != View.VISIBLE) {
               // Video takes the top-left 75% x 80%, the side card the top-right strip, the text the bottom 20%
               int width = root.getWidth();
               int height = root.getHeight();
               // For 1920x1080: side 480, bottom 216, top 864, so the video gets 1440x864. Float
               // products are truncated.
               int sideWidth = (int)(width * 0.25F);
               int bottomHeight = (int)(height * 0.2F);
               int topHeight = height - bottomHeight;
               // The video gets the remainder, so truncation loss goes to it: width 1366 gives
               // side 341 and video 1025.
               this.video.setLayoutParams(new FrameLayout.LayoutParams(width - sideWidth, topHeight, Gravity.TOP | Gravity.LEFT));
               this.lCardSide.setLayoutParams(new FrameLayout.LayoutParams(sideWidth, topHeight, Gravity.TOP | Gravity.RIGHT));
               // MATCH_PARENT with BOTTOM makes the text span the full width under both the video
               // and the side card.
               this.lCardText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
               // Set through the Ref so any holder of the same BooleanRef sees the card as shown.
               this.lCardShown.element = true;
               this.lCardSide.setVisibility(View.VISIBLE);
               this.lCardText.setVisibility(View.VISIBLE);
               // The other overlays are hidden while the card is shown, and nothing in this
               // runnable makes them visible again.
               this.lowerThirdView.setVisibility(View.GONE);
               this.qrView.setVisibility(View.GONE);
               this.tickerView.setVisibility(View.GONE);
            }
         }
      }
   }
}
