package sink;

import app.media.Callback;

// Stand-in for media3's audio sink listener, as far as track release goes: told on its own handler
// once an audio track has been released.
public interface ReleaseListener {
    void onAudioTrackReleased(Callback config);
}
