// Stand-in for media3's TrackSelectionParameters: the track types turned off and the override picked per
// track group, built from an N.i_2 editor. app.playback.MediaPlayer selects its t.Y_2 groups by them.
package N;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public final class j_2 {
    public static final j_2 DEFAULT = new j_2(ImmutableSet.of(), ImmutableMap.of());

    public final Set<Integer> disabledTrackTypes;
    /** Overrides by group id (t.Y_2.b). */
    public final Map<String, t.U_2> overrides;

    public j_2(i_2 editor) {
        this(editor.disabledTrackTypes, editor.overrides);
    }

    private j_2(Set<Integer> disabledTrackTypes, Map<String, t.U_2> overrides) {
        this.disabledTrackTypes = ImmutableSet.copyOf(disabledTrackTypes);
        this.overrides = ImmutableMap.copyOf(overrides);
    }
}
