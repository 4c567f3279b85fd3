// Stand-in for media3's BaseAudioProcessor: keeps the formats the processor was set up with and the
// output buffer it fills. The audio sink calls setUp (configure, then make the formats current and
// activate), then remapChannels for each input buffer and getOutput for what it produced.
package audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseAudioProcessor {
    private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);

    public AudioFormat inputAudioFormat = AudioFormat.NOT_SET;
    public AudioFormat outputAudioFormat = AudioFormat.NOT_SET;
    private ByteBuffer outputBuffer = EMPTY_BUFFER;

    /** Returns the output format for the input, or NOT_SET when the processor leaves it unchanged. */
    public abstract AudioFormat configure(AudioFormat audioFormat) throws UnhandledAudioFormatException;

    public abstract void activate();

    /** Consumes the input buffer's remaining bytes into the output buffer. */
    public abstract void remapChannels(ByteBuffer byteBuffer);

    public abstract void reset();

    /**
     * Configures for the input format and makes the formats current. Returns whether the processor
     * is active; an inactive one (output NOT_SET) is skipped by the sink and must not get input.
     */
    public final boolean setUp(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        AudioFormat outputAudioFormat = configure(inputAudioFormat);
        this.inputAudioFormat = inputAudioFormat;
        this.outputAudioFormat = outputAudioFormat;
        this.outputBuffer = EMPTY_BUFFER;
        activate();
        return outputAudioFormat != AudioFormat.NOT_SET;
    }

    /** Returns the output produced since the last call, ready to read. */
    public final ByteBuffer getOutput() {
        ByteBuffer output = this.outputBuffer;
        this.outputBuffer = EMPTY_BUFFER;
        return output;
    }

    protected final ByteBuffer replaceOutputBuffer(int size) {
        this.outputBuffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        return this.outputBuffer;
    }
}
