// Stand-in for media3's ParsableByteArray: a byte array read big-endian from a position up to a limit.
package util;

public final class ByteReader {
    public byte[] data = new byte[0];
    public int position;
    public int limit;

    // Reads the given array from its start up to limit.
    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    // Makes room for size bytes (keeping the array when it is big enough), position 0, limit size.
    public void resize(int size) {
        reset(data.length < size ? new byte[size] : data, size);
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return readUnsignedByte() << 16 | readUnsignedShort();
    }
}
