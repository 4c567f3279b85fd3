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

   public final Ref.BooleanRef state;

   public final VideoPlayerView player;

   public final FrameLayout container;

   public final LinearLayout controls;

   public final TextView title;

   public final FrameLayout overlay;

   public PlayerSetupRunnable(MainActivity activity, Ref.BooleanRef state, VideoPlayerView player, FrameLayout container, LinearLayout controls, TextView title, FrameLayout overlay) {
      this.activity = activity;
      this.state = state;
      this.player = player;
      this.container = container;
      this.controls = controls;
      this.title = title;
      this.overlay = overlay;
   }

   @Override
   public final void run() {
      MainActivity.hideLCard(this.state, this.player, this.container, this.controls, this.title, this.overlay);
      // previewPlayer is cleared only after the layers are hidden.
      this.activity.previewPlayer = null;
   }
}
