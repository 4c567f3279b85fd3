/*
 * On the UI thread, leaves the media update screen for home, but only if that screen is still
 * showing and the sign-in attempt and session generation still match the captured ones; otherwise
 * a late call does nothing. The tile labels, progress bar and loading status view are dropped
 * before buildHomeScreen runs.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

public final class MediaResetRunnable implements Runnable {
   public final MainActivity activity;

   public final int requestId;

   public final int generation;

   public MediaResetRunnable(MainActivity activity, int requestId, int generation) {
      this.activity = activity;
      this.requestId = requestId;
      this.generation = generation;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      int requestId = this.requestId;
      int generation = this.generation;
      if (Intrinsics.areEqual(activity.screen, "media_update")
         && requestId == activity.signInAttempt
         && generation == activity.sessionGeneration) {
         activity.tileStatusLabels.clear();
         activity.progressBar = null;
         activity.loadingStatusView = null;
         activity.buildHomeScreen();
      }
   }
}
