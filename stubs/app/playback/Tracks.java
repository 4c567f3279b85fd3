// Stand-in for media3's Tracks: the audio and subtitle renditions app.playback.MediaPlayer found in an HLS
// master playlist's #EXT-X-MEDIA lines, one group each, in playlist order.
package app.playback;

import java.util.List;

public final class Tracks {
    public final List<TrackGroup> groups;

    public Tracks(List<TrackGroup> groups) {
        this.groups = groups;
    }
}
