// Stand-in for media3's SubtitleParser.OutputOptions: which cues a decoder hands on (here always all).
package text;

public final class DecodeOptions {
    private static final DecodeOptions ALL_CUES = new DecodeOptions();

    private DecodeOptions() {}

    public static DecodeOptions allCues() {
        return ALL_CUES;
    }
}
