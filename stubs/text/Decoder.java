// Stand-in for media3's SubtitleParser: decodes a sample's bytes into timed cues.
package text;

import util.ResultConsumer;

public interface Decoder {
    void decode(byte[] data, int offset, int length, DecodeOptions options, ResultConsumer<TimedCues> output);

    void reset();

    Subtitle decodeToSubtitle(byte[] data, int offset, int length);
}
