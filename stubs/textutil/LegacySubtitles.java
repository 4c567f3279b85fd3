// Stand-in for media3's SubtitleParser.parseToLegacySubtitle: runs the decoder over the bytes and
// collects every cue set it emits into one Subtitle.
package textutil;

import java.util.ArrayList;
import java.util.List;

import text.DecodeOptions;
import text.Decoder;
import text.Subtitle;
import text.TimedCues;

public final class LegacySubtitles {
    private LegacySubtitles() {}

    public static Subtitle toSubtitle(Decoder decoder, byte[] data, int offset, int length) {
        List<TimedCues> cueSets = new ArrayList<>();
        decoder.decode(data, offset, length, DecodeOptions.allCues(), cueSets::add);
        return new Subtitle(cueSets);
    }
}
