package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

public final class DetailsClickListener implements View.OnClickListener {
   public final boolean detected;

   public final MainActivity activity;

   public final JSONObject next;

   public final JSONObject current;

   public DetailsClickListener(boolean detected, MainActivity activity, JSONObject next, JSONObject current) {
      this.detected = detected;
      this.activity = activity;
      this.next = next;
      this.current = current;
   }

   @Override
   public final void onClick(View it) {
      // When detected is set, next plays as timeshift together with current. Otherwise only next
      // is used, to open the programme guide.
      if (this.detected) {
         this.activity.playTimeshift(this.next, this.current);
      } else {
         this.activity.openProgrammeGuide(this.next);
      }
   }
}
