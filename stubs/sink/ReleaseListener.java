// Stand-in for media3's audio sink listener, as far as track release goes: told on its own handler
// once an audio track has been released.
package sink;

import app.media.Callback;

public interface ReleaseListener {
    void onAudioTrackReleased(Callback config);
}
