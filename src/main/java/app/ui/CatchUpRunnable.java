package app.ui;

import app.playback.MediaPlayer;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class CatchUpRunnable implements Runnable {
   public final MainActivity activity;

   public final MediaPlayer state;

   public final long timestamp;

   public final Ref.ObjectRef lookup;

   public final JSONObject info;

   public CatchUpRunnable(MainActivity activity, MediaPlayer state, long timestamp, Ref.ObjectRef lookup, JSONObject info) {
      this.activity = activity;
      this.state = state;
      this.timestamp = timestamp;
      this.lookup = lookup;
      this.info = info;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      // The result is dropped if, since the lookup began, the user left the player, the session
      // changed, the category is no longer Catch-up, or archiveEndTime moved.
      if (Intrinsics.areEqual(activity.screen, "player")
         && activity.player == this.state
         && Intrinsics.areEqual(activity.playerSection, "Catch-up")
         && activity.archiveEndTime == this.timestamp) {
         Object next = this.lookup.element;
         if (next != null) {
            activity.playTimeshift(this.info, (JSONObject)next);
         } else {
            activity.showToast("No next recording available");
            activity.showNavOverlay(true);
         }
      }
   }
}
