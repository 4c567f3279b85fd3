/*
 * Same check and reset as MediaResetRunnable, as a Function0 returning Done.INSTANCE. Only while
 * the media update screen shows and the sign-in attempt and session generation match does it clear
 * the tile status labels, drop the progress bar and status view, and build home. It runs on
 * whatever thread invokes it.
 */
package app.ui;

import app.common.Done;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

public final class MediaResetTask implements Function0 {
   public final MainActivity activity;

   public final int requestId;

   public final int generation;

   public MediaResetTask(MainActivity activity, int requestId, int generation) {
      this.activity = activity;
      this.requestId = requestId;
      this.generation = generation;
   }

   @Override
   public final Object invoke() {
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

      return Done.INSTANCE;
   }
}
