// Stand-in for the media3 player's internal listener as AudioNoisyReceiver sees it: it holds the player that
// audio becoming noisy pauses.
package app.playback;

public final class SubscriptionRefresher {
    public final MediaPlayer player;

    public SubscriptionRefresher(MediaPlayer player) {
        this.player = player;
    }
}
