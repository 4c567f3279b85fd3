// Stand-in for media3's analytics media-period queue tracker: the queue, its playing (first) and
// reading (second) periods, the period the player is on, and the player's tracks kept for each.
package app.media;

import app.lists.Formatter;
import app.lists.ItemList;
import app.loader.PeriodId;
import app.playback.MediaPlayer;
import app.playback.Tracks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PlaybackState {
    public Formatter formatter = Formatter.of(new ItemList(Collections.emptyList()));
    public PeriodId firstPeriod;
    public PeriodId secondPeriod;
    public PeriodId period;
    /** media3 passes a scratch Timeline.Period here; the player stand-in has no timeline to read. */
    public Object policy;
    public final Map<PeriodId, Tracks> tracks = new HashMap<>();

    /**
     * The period the player is on: none while the player is idle (nothing prepared), else the
     * playing period. Without a timeline the queue cannot name another one.
     */
    public static PeriodId create(MediaPlayer player, Formatter queue, PeriodId playing, Object policy) {
        return player.getPlaybackState() == 1 ? null : playing;
    }

    /** Keeps the player's tracks for the playing, reading and current periods and drops the rest. */
    public void apply(Tracks tracks) {
        this.tracks.clear();
        for (PeriodId id : new PeriodId[] {this.firstPeriod, this.secondPeriod, this.period}) {
            if (id != null) {
                this.tracks.put(id, tracks);
            }
        }
    }
}
