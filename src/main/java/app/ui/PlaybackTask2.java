package app.ui;

import app.common.Done;
import kotlin.jvm.functions.Function0;

import com.vtechhub.ott.MainActivity;

public final class PlaybackTask2 implements Function0 {
   public final MainActivity activity;

   public final String token;

   public final String deviceId;

   public final boolean autoplay;

   public final String streamId;

   public PlaybackTask2(MainActivity activity, String streamId, String token, String deviceId, boolean autoplay) {
      this.activity = activity;
      this.streamId = streamId;
      this.token = token;
      this.deviceId = deviceId;
      this.autoplay = autoplay;
   }

   @Override
   public final Object invoke() {
      // Forwards the captured values in constructor order. The last two sign-in arguments here are
      // always true and null.
      this.activity.signIn(this.streamId, this.token, this.deviceId, this.autoplay, true, null);
      return Done.INSTANCE;
   }
}
