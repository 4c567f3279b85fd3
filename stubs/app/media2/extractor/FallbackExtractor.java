// Stand-in for the extractor ImageExtractor uses when JPEG files are not read as images (media3's
// motion-photo path): it recognises the JPEG start marker, declares no track and skips the input.
package app.media2.extractor;

public final class FallbackExtractor implements Extractor {
    @Override
    public boolean sniff(ExtractorInput input) {
        byte[] marker = new byte[2];
        boolean complete = input.peekFully(marker, 0, 2);
        input.resetPeekPosition();
        return complete && (marker[0] & 0xFF) == 0xFF && (marker[1] & 0xFF) == 0xD8;
    }

    @Override
    public void init(ExtractorOutput output) {
        output.endTracks();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) {
        byte[] skipped = new byte[4096];
        while (input.read(skipped, 0, skipped.length) != -1) {
        }
        return RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
