// Stand-in for media3's Extractor: recognises a container format and reads its samples into an output.
package app.media2.extractor;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

public interface Extractor {
    /** read returns this while there is more to read. */
    int RESULT_CONTINUE = 0;
    /** read returns this once the input is used up. */
    int RESULT_END_OF_INPUT = -1;

    /** Whether the input starts with this extractor's format; the input's read position is left alone. */
    boolean sniff(ExtractorInput input);

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    /** Starts again from the given byte position (0 for the file start). */
    void seek(long position, long timeUs);

    void release();

    default List getSniffedFormats() {
        return ImmutableList.of();
    }

    default Extractor getUnderlyingImplementation() {
        return this;
    }
}
