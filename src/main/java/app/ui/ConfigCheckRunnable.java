package app.ui;

import com.vtechhub.ott.MainActivity;

public final class ConfigCheckRunnable implements Runnable {
   public final int mode;

   public final MainActivity activity;

   /**
    * The int argument is ignored, and this constructor always sets mode 0.
    */
   public ConfigCheckRunnable(int ignored, MainActivity activity) {
      this.mode = 0;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            int requests = this.activity.sessionGeneration;
            break;
         }
         default: {
            MainActivity activity = this.activity;
            // The login screen is shown only when no saved session could be restored.
            if (!activity.restoreSavedSession()) {
               activity.showLoginScreen("");
            }
         }
      }
   }

   public ConfigCheckRunnable(MainActivity activity) {
      this.mode = 1;
      this.activity = activity;
   }
}
