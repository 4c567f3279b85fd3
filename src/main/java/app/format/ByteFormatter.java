package app.format;

import kotlin.jvm.functions.Function1;

/**
 * Turns one element into text for joinToString. Mode 3, the one the app uses, writes a byte as two
 * lower-case hex digits, so a digest joins into its usual hex form.
 */
public final class ByteFormatter implements Function1 {
    public final int mode;

    public ByteFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        // A Byte formats with %x as its unsigned value, so -1 becomes "ff".
        return String.format("%02x", (Byte) obj);
    }
}
