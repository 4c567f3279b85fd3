/*
 * Reports a failure on the UI thread in one of three ways chosen by mode. Mode 0 shows an EPG
 * toast and returns home. Mode 1 shows the error message and restores the series section before
 * returning home. Any other mode replaces the whole screen with the message and a retry button.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;


import com.vtechhub.ott.MainActivity;

public final class ErrorRunnable implements Runnable {
   public final int mode;

   public final MainActivity activity;

   public final Exception error;

   public ErrorRunnable(MainActivity activity, Exception error, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.error = error;
   }

   @Override
   public final void run() {
      Throwable error = this.error;
      MainActivity activity = this.activity;
      switch (this.mode) {
         case 0: {
            activity.showToast("EPG unavailable: " + error.getMessage());
            activity.showHome();
            break;
         }
         case 1: {
            String message = error.getMessage();
            if (message == null) {
               message = "Unable to load episodes";
            }

            activity.showToast(message);
            // Set before showHome is called, so showHome runs with the restored section.
            activity.currentSection = activity.lastSeriesSection;
            activity.showHome();
            break;
         }
         default: {
            // Replaces the whole content view. Retry runs MainActionTask 0 on the same activity.
            ViewGroup root = MainActivity.newVerticalLayout(activity);
            root.addView(
               MainActivity.createLabel(activity, "Unable to load configuration: " + error.getMessage(), 0.0F, 6)
            );
            MainActionTask retryAction = new MainActionTask(0, activity);
            Button retry = new Button(activity);
            retry.setText("Retry");
            retry.setAllCaps(false);
            retry.setTextColor(Color.WHITE);
            retry.setBackgroundTintList(ColorStateList.valueOf(activity.accentColor));
            retry.setOnClickListener(new TaskClickListener(retryAction, 5));
            root.addView(retry);
            activity.setContentView(root);
         }
      }
   }
}
