package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

import org.json.JSONObject;

public final class DetailsClickListener implements View.OnClickListener {
   public final boolean archive;

   public final MainActivity activity;

   public final JSONObject channel;

   public final JSONObject programme;

   public DetailsClickListener(boolean archive, MainActivity activity, JSONObject channel, JSONObject programme) {
      this.archive = archive;
      this.activity = activity;
      this.channel = channel;
      this.programme = programme;
   }

   @Override
   public final void onClick(View view) {
      // When archive is set, programme plays as timeshift from the channel. Otherwise only channel
      // is used, to open the programme guide.
      if (this.archive) {
         this.activity.playTimeshift(this.channel, this.programme);
      } else {
         this.activity.openProgrammeGuide(this.channel);
      }
   }
}
