/*
 * Turns an audio-becoming-noisy broadcast into a deferred pause. onReceive ignores every other
 * action and posts this object to the handler. run then executes on the handler's thread and calls
 * setPlayWhenReady with false on the holder's player, but only while playState reports playing.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

/** Receives intents of {@link android.media.AudioManager#ACTION_AUDIO_BECOMING_NOISY}. */
public final class AudioNoisyReceiver extends BroadcastReceiver implements Runnable {
  public final ActionListener playState;
  public final Handler handler;
  public final SubscriptionRefresher holder;

  public AudioNoisyReceiver(ActionListener playState, Handler handler, SubscriptionRefresher holder) {
    this.playState = playState;
    this.handler = handler;
    this.holder = holder;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
      return;
    }
    handler.post(this);
  }

  @Override
  public void run() {
    // The playing flag is read when run executes, not when the broadcast arrived.
    if (playState.playing) {
      holder.player.setPlayWhenReady(-1, 3, false);
    }
  }
}
