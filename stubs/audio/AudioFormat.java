// Stand-in for media3's AudioProcessor.AudioFormat: sample rate, channel count and PCM encoding
// (android.media.AudioFormat values), with the bytes of one frame.
package audio;

public final class AudioFormat {
    public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;
    public final int bytesPerFrame;

    public AudioFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
        int bytesPerSample;
        switch (encoding) {
            case 3: bytesPerSample = 1; break;   // 8-bit
            case 2: bytesPerSample = 2; break;   // 16-bit
            case 21: bytesPerSample = 3; break;  // 24-bit packed
            case 4: case 22: bytesPerSample = 4; break; // float, 32-bit
            default: bytesPerSample = -1; break; // not linear PCM
        }
        this.bytesPerFrame = bytesPerSample == -1 ? -1 : bytesPerSample * channelCount;
    }

    @Override
    public String toString() {
        return "AudioFormat[sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", encoding=" + encoding + "]";
    }
}
