/*
 * Runnable that leaves the L-card state of the player screen: it passes the shared lCardShown flag
 * and the affected views to MainActivity.hideLCard, then sets previewPlayer to null. Unlike
 * LayoutUpdateRunnable it checks neither the screen nor the player, so it acts whenever it runs.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;
import app.view.VideoPlayerView;

import com.vtechhub.ott.MainActivity;

/**
 * Hides the preview layers of the player screen, then clears previewPlayer.
 */
public final class PlayerSetupRunnable implements Runnable {
   public final MainActivity activity;

   public final Ref.BooleanRef lCardShown;

   public final VideoPlayerView video;

   public final FrameLayout overlay;

   public final LinearLayout lCardSide;

   public final TextView lCardText;

   public final FrameLayout tickerView;

   public PlayerSetupRunnable(MainActivity activity, Ref.BooleanRef lCardShown, VideoPlayerView video, FrameLayout overlay, LinearLayout lCardSide, TextView lCardText, FrameLayout tickerView) {
      this.activity = activity;
      this.lCardShown = lCardShown;
      this.video = video;
      this.overlay = overlay;
      this.lCardSide = lCardSide;
      this.lCardText = lCardText;
      this.tickerView = tickerView;
   }

   @Override
   public final void run() {
      // The overlay and ticker are handed over along with the card views; lowerThirdView and
      // qrView are not.
      MainActivity.hideLCard(this.lCardShown, this.video, this.overlay, this.lCardSide, this.lCardText, this.tickerView);
      // previewPlayer is cleared only after the layers are hidden.
      this.activity.previewPlayer = null;
   }
}
