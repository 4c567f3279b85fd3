package app.ui;

import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

public final class MediaResetRunnable implements Runnable {
   public final MainActivity activity;

   public final int generation;

   public final int sessionId;

   public MediaResetRunnable(MainActivity activity, int generation, int sessionId) {
      this.activity = activity;
      this.generation = generation;
      this.sessionId = sessionId;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      int generation = this.generation;
      int sessionId = this.sessionId;
      // Skipped once the screen has changed or a newer selection or request has started.
      if (Intrinsics.areEqual(activity.screen, "media_update")
         && generation == activity.signInAttempt
         && sessionId == activity.sessionGeneration) {
         // State and view references are cleared first, so the rebuild starts with nothing left
         // over.
         activity.tileStatusLabels.clear();
         activity.progressBar = null;
         activity.loadingStatusView = null;
         activity.buildHomeScreen();
      }
   }
}
