/*
 * Rearranges or drops channels of 16-bit PCM audio using an index map. configure checks the map
 * against the input format and returns the output format. activate copies channelMap into
 * activeMap. remapChannels then builds each output frame from the input samples that activeMap
 * names, and reset clears both maps.
 */
package app.media;

import audio.AudioFormat;
import audio.BaseAudioProcessor;
import audio.UnhandledAudioFormatException;

import java.nio.ByteBuffer;

public final class ChannelMapper extends BaseAudioProcessor {
    public int[] channelMap;
    public int[] activeMap;

    @Override
    public final void remapChannels(ByteBuffer byteBuffer) {
        int[] map = this.activeMap;
        // Throws NullPointerException here if activate has not copied a map into activeMap.
        map.getClass();
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        // Output size is the input frame count times the output frame size; e.g. 400 input bytes
        // at 4 bytes per frame give 100 frames, which at 2 bytes per output frame make 200 bytes.
        int bytes = ((limit - position) / inputAudioFormat.bytesPerFrame) * outputAudioFormat.bytesPerFrame;
        ByteBuffer outputBuffer = replaceOutputBuffer(bytes);
        while (position < limit) {
            for (int inputChannelIndex : map) {
                // Reads by absolute index, so the input position does not move; the output frame
                // takes one 2-byte sample per map entry, in map order.
                outputBuffer.putShort(byteBuffer.getShort(position + inputChannelIndex * 2));
            }
            position += inputAudioFormat.bytesPerFrame;
        }
        // Marks all input as consumed only after every whole frame is copied.
        byteBuffer.position(limit);
        outputBuffer.flip();
    }

    @Override
    public final AudioFormat configure(AudioFormat audioFormat) throws UnhandledAudioFormatException {
        int[] map = this.channelMap;
        if (map == null) {
            return AudioFormat.NOT_SET;
        }
        // only 16-bit PCM is supported
        if (audioFormat.encoding != 2) {
            throw new UnhandledAudioFormatException(audioFormat);
        }
        // A change in length, or any entry that differs from its own index, makes the map
        // non-identity; an identity map returns NOT_SET.
        boolean changed = map.length != audioFormat.channelCount;
        int index = 0;
        while (index < map.length) {
            int channel = map[index];
            if (channel >= audioFormat.channelCount) {
                throw new UnhandledAudioFormatException(audioFormat);
            }
            changed |= channel != index;
            index++;
        }
        return changed ? new AudioFormat(audioFormat.sampleRate, map.length, 2) : AudioFormat.NOT_SET;
    }

    @Override
    public final void activate() {
        this.activeMap = this.channelMap;
    }

    @Override
    public final void reset() {
        this.activeMap = null;
        this.channelMap = null;
    }
}
