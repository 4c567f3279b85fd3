// Stand-in for media3's util.Util helpers the PGS decoder uses: constrainValue and inflate.
package util;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class ColorUtil {
    private ColorUtil() {}

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    // Inflates the zlib data left in input into output (position 0, limit the inflated size).
    // Returns false, with output unspecified, when the data is empty, truncated or not zlib.
    public static boolean inflate(ByteReader input, ByteReader output, Inflater inflater) {
        if (input.bytesLeft() <= 0) {
            return false;
        }
        byte[] buffer = output.data.length < input.bytesLeft() ? new byte[2 * input.bytesLeft()] : output.data;
        inflater.setInput(input.data, input.position, input.bytesLeft());
        try {
            int size = 0;
            while (true) {
                size += inflater.inflate(buffer, size, buffer.length - size);
                if (inflater.finished()) {
                    output.reset(buffer, size);
                    return true;
                }
                if (inflater.needsDictionary() || inflater.needsInput()) {
                    return false;
                }
                if (size == buffer.length) {
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
                }
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
    }
}
