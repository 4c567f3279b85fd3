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
 * Splits the player screen into video, side list and title once the root has a real size.
 */
public final class LayoutUpdateRunnable implements Runnable {
   public final MainActivity activity;

   public final MediaPlayer state;

   public final FrameLayout view;

   public final VideoPlayerView player;

   public final LinearLayout controls;

   public final TextView title;

   public final Ref.BooleanRef lookup;

   public final LinearLayout panel;

   public final LinearLayout infoPanel;

   public final FrameLayout overlay;

   public LayoutUpdateRunnable(
      MainActivity activity, MediaPlayer state, FrameLayout view, VideoPlayerView player, LinearLayout controls, TextView title, Ref.BooleanRef lookup, LinearLayout panel, LinearLayout infoPanel, FrameLayout overlay
   ) {
      this.activity = activity;
      this.state = state;
      this.view = view;
      this.player = player;
      this.controls = controls;
      this.title = title;
      this.lookup = lookup;
      this.panel = panel;
      this.infoPanel = infoPanel;
      this.overlay = overlay;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      // Does nothing if the user left the player or a different player is now active.
      if (Intrinsics.areEqual(activity.screen, "player") && activity.player == this.state) {
         View root = this.view;
         // A detached or not-yet-measured root has zero size, which would give zero-size children.
         if (root.isAttachedToWindow() && root.getWidth() > 0 && root.getHeight() > 0) {
            View controlsLayout = activity.controlsLayout;
            // Skipped while the controls are showing.
            if (controlsLayout == null || controlsLayout.getVisibility() != View.VISIBLE) {
               // Player takes the top-left 75% x 80%, the side list the top-right strip, the title the bottom 20%
               int width = root.getWidth();
               int height = root.getHeight();
               // For 1920x1080: side 480, bottom 216, top 864, so the player gets 1440x864. Float
               // products are truncated.
               int sideWidth = (int)(width * 0.25F);
               int bottomHeight = (int)(height * 0.2F);
               int topHeight = height - bottomHeight;
               this.player.setLayoutParams(new FrameLayout.LayoutParams(width - sideWidth, topHeight, Gravity.TOP | Gravity.LEFT));
               this.controls.setLayoutParams(new FrameLayout.LayoutParams(sideWidth, topHeight, Gravity.TOP | Gravity.RIGHT));
               this.title.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
               this.lookup.element = true;
               this.controls.setVisibility(View.VISIBLE);
               this.title.setVisibility(View.VISIBLE);
               this.panel.setVisibility(View.GONE);
               this.infoPanel.setVisibility(View.GONE);
               this.overlay.setVisibility(View.GONE);
            }
         }
      }
   }
}
