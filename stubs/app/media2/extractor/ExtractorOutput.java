// Stand-in for media3's ExtractorOutput with at most one track: takes the track format, the end of
// the track list and the samples an extractor emits.
package app.media2.extractor;

import java.util.ArrayList;
import java.util.List;

public final class ExtractorOutput {
    public String mimeType;
    public boolean tracksEnded;
    public final List<byte[]> samples = new ArrayList<>();

    public void format(String mimeType) {
        this.mimeType = mimeType;
    }

    public void endTracks() {
        this.tracksEnded = true;
    }

    public void sample(byte[] data) {
        this.samples.add(data);
    }
}
