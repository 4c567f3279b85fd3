// Stand-in for media3's CuesWithTiming: the cues of one sample with their start and duration
// (-9223372036854775807L, media3's C.TIME_UNSET, when not known).
package text;

import java.util.List;

public final class TimedCues {
    public final List cues;
    public final long startTimeUs;
    public final long durationUs;

    public TimedCues(List cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
