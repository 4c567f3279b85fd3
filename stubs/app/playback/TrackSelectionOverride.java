// Stand-in for media3's TrackSelectionOverride: the tracks picked in one group (TrackGroup.id); an empty list picks
// none of them.
package app.playback;

import java.util.List;

public final class TrackSelectionOverride {
    public final String group;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(String group, List<Integer> trackIndices) {
        this.group = group;
        this.trackIndices = trackIndices;
    }
}
