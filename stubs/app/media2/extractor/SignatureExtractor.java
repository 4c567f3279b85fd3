// Stand-in for media3's SingleSampleExtractor: sniffs a file signature of n bytes (big-endian) and
// emits the whole file as one sample of the given MIME type.
package app.media2.extractor;

import java.io.ByteArrayOutputStream;

public final class SignatureExtractor implements Extractor {
    private final int signature;
    private final int signatureLength;
    private final String mimeType;
    private final ByteArrayOutputStream sample = new ByteArrayOutputStream();
    private ExtractorOutput output;
    private boolean emitted;

    public SignatureExtractor(int signature, int signatureLength, String mimeType) {
        this.signature = signature;
        this.signatureLength = signatureLength;
        this.mimeType = mimeType;
    }

    @Override
    public boolean sniff(ExtractorInput input) {
        byte[] head = new byte[this.signatureLength];
        boolean complete = input.peekFully(head, 0, this.signatureLength);
        input.resetPeekPosition();
        if (!complete) {
            return false;
        }
        int value = 0;
        for (byte b : head) {
            value = (value << 8) | (b & 0xFF);
        }
        return value == this.signature;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
        output.format(this.mimeType);
        output.endTracks();
    }

    /** Reads one chunk per call; at the end of the input the bytes read go out as one sample. */
    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) {
        if (this.emitted) {
            return RESULT_END_OF_INPUT;
        }
        byte[] chunk = new byte[4096];
        int count = input.read(chunk, 0, chunk.length);
        if (count != -1) {
            this.sample.write(chunk, 0, count);
            return RESULT_CONTINUE;
        }
        this.output.sample(this.sample.toByteArray());
        this.emitted = true;
        return RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (position == 0) {
            this.sample.reset();
            this.emitted = false;
        }
    }

    @Override
    public void release() {
    }
}
