/*
 * Runs on the UI thread after EpgLookupTask has searched for the next archived programme. If the
 * activity is still on the player screen with the same player, the Catch-up section and the same
 * archiveEndTime, it plays the found programme as timeshift on the channel. If no programme was
 * found, it shows a toast and the nav overlay instead. If any of those checks fails, it does
 * nothing.
 */
package app.ui;

import app.playback.MediaPlayer;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class CatchUpRunnable implements Runnable {
   public final MainActivity activity;

   public final MediaPlayer player;

   public final long archiveEndTime;

   public final Ref.ObjectRef nextProgramme;

   public final JSONObject channel;

   public CatchUpRunnable(MainActivity activity, MediaPlayer player, long archiveEndTime, Ref.ObjectRef nextProgramme, JSONObject channel) {
      this.activity = activity;
      this.player = player;
      this.archiveEndTime = archiveEndTime;
      this.nextProgramme = nextProgramme;
      this.channel = channel;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      if (Intrinsics.areEqual(activity.screen, "player")
         && activity.player == this.player
         && Intrinsics.areEqual(activity.playerSection, "Catch-up")
         && activity.archiveEndTime == this.archiveEndTime) {
         Object programme = this.nextProgramme.element;
         if (programme != null) {
            activity.playTimeshift(this.channel, (JSONObject)programme);
         } else {
            activity.showToast("No next recording available");
            activity.showNavOverlay(true);
         }
      }
   }
}
