// Stand-in for media3's Tracks: the audio and subtitle renditions app.playback.MediaPlayer found in an HLS
// master playlist's #EXT-X-MEDIA lines, one group each, in playlist order.
package t;

import java.util.List;

public final class c0_2 {
    public final List<Y_2> groups;

    public c0_2(List<Y_2> groups) {
        this.groups = groups;
    }
}
