/*
 * Wraps one host Extractor chosen by image format and forwards sniff, init, read and seek to it.
 * The two-argument constructor picks a SignatureExtractor for image/png when format is 1 and one
 * for image/bmp otherwise, while the one-argument constructor fixes format 2 and picks image/jpeg
 * or FallbackExtractor by a flag bit. Formats 0 and 1 cast host to SignatureExtractor before
 * forwarding; any other format calls it through the interface. The object reports itself as its
 * own underlying implementation and lists no sniffed formats.
 */
package app.media2;

import app.media2.extractor.Extractor;
import app.media2.extractor.ExtractorInput;
import app.media2.extractor.ExtractorOutput;
import app.media2.extractor.FallbackExtractor;
import app.media2.extractor.PositionHolder;
import app.media2.extractor.SignatureExtractor;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

public final class ImageExtractor implements Extractor {
    /**
     * Selects the branch in every switch below, including whether release reaches the host.
     */
    public final int format;
    /**
     * Created in a constructor and kept for the object's whole life; every forwarded call goes to
     * it.
     */
    public final Extractor host;

    private final void reset() {
    }

    /**
     * Format 1 gets the image/png extractor; every other value, 0 included, gets image/bmp.
     */
    public ImageExtractor(int format, byte b) {
        this.format = format;
        switch (format) {
            case 1:
                this.host = new SignatureExtractor(35152, 2, "image/png");
                return;
            default:
                this.host = new SignatureExtractor(16973, 2, "image/bmp");
                return;
        }
    }

    @Override 
    public final void release() {
        // Only formats other than 0 and 1 release the host; the hosts of those two formats are
        // left untouched.
        switch (this.format) {
            case 0:
            case 1:
                break;
            default:
                this.host.release();
                break;
        }
    }

    @Override 
    public final void seek(long position, long timeUs) {
        switch (this.format) {
            case 0:
                ((SignatureExtractor) this.host).seek(position, timeUs);
                return;
            case 1:
                ((SignatureExtractor) this.host).seek(position, timeUs);
                return;
            default:
                this.host.seek(position, timeUs);
                return;
        }
    }

    @Override 
    public final Extractor getUnderlyingImplementation() {
        switch (this.format) {
            case 0:
                return this;
            case 1:
                return this;
            default:
                return this;
        }
    }

    @Override 
    public final void init(ExtractorOutput extractorOutput) {
        switch (this.format) {
            case 0:
                ((SignatureExtractor) this.host).init(extractorOutput);
                return;
            case 1:
                ((SignatureExtractor) this.host).init(extractorOutput);
                return;
            default:
                this.host.init(extractorOutput);
                return;
        }
    }

    @Override 
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        switch (this.format) {
            case 0:
                return ((SignatureExtractor) this.host).read(extractorInput, positionHolder);
            case 1:
                return ((SignatureExtractor) this.host).read(extractorInput, positionHolder);
            default:
                return this.host.read(extractorInput, positionHolder);
        }
    }

    @Override 
    public final List getSniffedFormats() {
        switch (this.format) {
            case 0:
                return ImmutableList.of();
            case 1:
                return ImmutableList.of();
            default:
                return ImmutableList.of();
        }
    }

    @Override 
    public final boolean sniff(ExtractorInput extractorInput) {
        switch (this.format) {
            case 0:
                return ((SignatureExtractor) this.host).sniff(extractorInput);
            case 1:
                return ((SignatureExtractor) this.host).sniff(extractorInput);
            default:
                return this.host.sniff(extractorInput);
        }
    }

    /**
     * Format 2. Bit 0 of flags chooses the JPEG signature extractor; otherwise FallbackExtractor is
     * used.
     */
    public ImageExtractor(int flags) {
        this.format = 2;
        // Example: flags 3 has bit 0 set and gets the image/jpeg extractor; flags 2 does not and
        // gets FallbackExtractor.
        this.host = (flags & 1) != 0 ? new SignatureExtractor(65496, 2, "image/jpeg") : new FallbackExtractor();
    }

    private final void flushState() {
    }
}
