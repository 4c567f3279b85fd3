// Stand-in for media3's TrackSelectionOverride: the tracks picked in one group (t.Y_2.b); an empty list picks
// none of them.
package t;

import java.util.List;

public final class U_2 {
    public final String group;
    public final List<Integer> trackIndices;

    public U_2(String group, List<Integer> trackIndices) {
        this.group = group;
        this.trackIndices = trackIndices;
    }
}
