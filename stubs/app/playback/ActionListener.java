// Stand-in for media3's audio-becoming-noisy manager: while the player plays, its AudioNoisyReceiver is
// registered and playing is true; a pause the receiver posted runs only while playing is still true.
package app.playback;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

public final class ActionListener {
    public final Context context;
    public final AudioNoisyReceiver receiver;
    public boolean playing;

    public ActionListener(Context context, Handler handler, SubscriptionRefresher holder) {
        this.context = context.getApplicationContext();
        this.receiver = new AudioNoisyReceiver(this, handler, holder);
    }

    /** Registers the receiver when playback starts and unregisters it when playback stops. */
    public void setPlaying(boolean playing) {
        if (playing == this.playing) {
            return;
        }
        if (playing) {
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } else {
            context.unregisterReceiver(receiver);
        }
        this.playing = playing;
    }
}
