// Stand-in for media3's legacy Subtitle (CuesWithTimingSubtitle): the cue sets a decoder produced.
package text;

import java.util.List;

public final class Subtitle {
    public final List<TimedCues> cueSets;

    public Subtitle(List<TimedCues> cueSets) {
        this.cueSets = cueSets;
    }
}
