/*
 * UI-thread runnable acting on one LinearLayout in one of three modes. Mode 0 fills a renewal
 * panel with a failure message and a muted hint. Mode 1 hides the layout and focuses the focus
 * catcher during playback. Any other mode moves focus into the visible controls layout.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.MediaPlayer;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

public final class RenewalPanelRunnable implements Runnable {
   public final int mode;

   public final MainActivity activity;

   public final LinearLayout layout;

   public RenewalPanelRunnable(int mode, LinearLayout layout, MainActivity activity) {
      this.mode = mode;
      this.activity = activity;
      this.layout = layout;
   }

   @Override
   public final void run() {
      LinearLayout layout = this.layout;
      MainActivity activity = this.activity;
      switch (this.mode) {
         case 0: {
            // The panel may have been detached or the activity may be closing while prices loaded;
            // then nothing is added.
            if (!activity.isFinishing() && layout.getParent() != null) {
               // Old contents are removed first so the message replaces them instead of being
               // appended.
               layout.removeAllViews();
               layout.addView(activity.createLabel("Unable to load renewal prices.", 15.0F, true));
               TextView hint = MainActivity.createLabel(activity, "Check your connection or contact NOVA support.", 13.0F, 4);
               hint.setTextColor(activity.mutedTextColor);
               layout.addView(hint);
            }
            break;
         }
         case 1: {
            if (Intrinsics.areEqual(activity.screen, "player")) {
               MediaPlayer player = activity.player;
               // Hides the layout and moves focus to the overlay only while playback
               // is running.
               if (player != null && player.isPlaying() && activity.focusCatcher != null) {
                  layout.setVisibility(View.GONE);
                  View overlay = activity.focusCatcher;
                  if (overlay != null) {
                     overlay.requestFocus();
                  }
               }
            }
            break;
         }
         default: {
            // The identity check acts only on the layout that currently is the controls, and only
            // while it is visible.
            if (Intrinsics.areEqual(activity.screen, "player") && activity.controlsLayout == layout && layout.getVisibility() == View.VISIBLE) {
               View target = activity.focusedView;
               if (target != null) {
                  // A remembered view that is hidden or not focusable is dropped and statusView is
                  // used instead; if that is also null, nothing gets focus.
                  if (!target.isShown() || !target.isFocusable()) {
                     target = null;
                  }

                  if (target == null) {
                     target = activity.statusView;
                  }
               } else {
                  target = activity.statusView;
               }

               if (target != null) {
                  target.requestFocus();
               }
            }
         }
      }
   }
}
