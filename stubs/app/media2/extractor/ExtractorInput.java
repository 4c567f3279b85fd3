// Stand-in for media3's ExtractorInput: a file's bytes, read in order, with a peek position that
// runs ahead of the read position without consuming.
package app.media2.extractor;

public final class ExtractorInput {
    private final byte[] data;
    private int position;
    private int peekPosition;

    public ExtractorInput(byte[] data) {
        this.data = data;
    }

    /** Reads up to length bytes; returns how many, or -1 at the end of the input. */
    public int read(byte[] target, int offset, int length) {
        if (this.position == this.data.length) {
            return -1;
        }
        int count = Math.min(length, this.data.length - this.position);
        System.arraycopy(this.data, this.position, target, offset, count);
        this.position += count;
        this.peekPosition = this.position;
        return count;
    }

    /** Copies the next length bytes from the peek position; false, copying nothing, if fewer remain. */
    public boolean peekFully(byte[] target, int offset, int length) {
        if (this.data.length - this.peekPosition < length) {
            return false;
        }
        System.arraycopy(this.data, this.peekPosition, target, offset, length);
        this.peekPosition += length;
        return true;
    }

    public void resetPeekPosition() {
        this.peekPosition = this.position;
    }
}
