// Stand-in for media3's TrackSelectionParameters.Builder: an editable copy of N.j_2 parameters.
package N;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class i_2 {
    final Set<Integer> disabledTrackTypes;
    final Map<String, t.U_2> overrides;

    public i_2(j_2 parameters) {
        this.disabledTrackTypes = new HashSet<>(parameters.disabledTrackTypes);
        this.overrides = new LinkedHashMap<>(parameters.overrides);
    }

    /** clearOverridesOfType: drops the overrides of the groups of this track type. */
    public i_2 a(int trackType) {
        overrides.keySet().removeIf(group -> group.startsWith(trackType + ":"));
        return this;
    }

    /** addOverride: the override replaces any other of its group. */
    public i_2 f(t.U_2 override) {
        overrides.put(override.group, override);
        return this;
    }

    /** clearOverrides: drops every override. */
    public i_2 g() {
        overrides.clear();
        return this;
    }

    /** setTrackTypeDisabled. */
    public i_2 h(int trackType, boolean disabled) {
        if (disabled) {
            disabledTrackTypes.add(trackType);
        } else {
            disabledTrackTypes.remove(trackType);
        }
        return this;
    }
}
