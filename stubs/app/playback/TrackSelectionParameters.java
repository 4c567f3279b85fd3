// Stand-in for media3's TrackSelectionParameters: the track types turned off and the override picked per
// track group, built from its Builder. app.playback.MediaPlayer selects its TrackGroup groups by them.
package app.playback;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new TrackSelectionParameters(ImmutableSet.of(), ImmutableMap.of());

    public final Set<Integer> disabledTrackTypes;
    /** Overrides by group id (TrackGroup.id). */
    public final Map<String, TrackSelectionOverride> overrides;

    public TrackSelectionParameters(Builder editor) {
        this(editor.disabledTrackTypes, editor.overrides);
    }

    private TrackSelectionParameters(Set<Integer> disabledTrackTypes, Map<String, TrackSelectionOverride> overrides) {
        this.disabledTrackTypes = ImmutableSet.copyOf(disabledTrackTypes);
        this.overrides = ImmutableMap.copyOf(overrides);
    }

    /** Stand-in for media3's TrackSelectionParameters.Builder: an editable copy of TrackSelectionParameters. */
    public static final class Builder {
        final Set<Integer> disabledTrackTypes;
        final Map<String, TrackSelectionOverride> overrides;

        public Builder(TrackSelectionParameters parameters) {
            this.disabledTrackTypes = new HashSet<>(parameters.disabledTrackTypes);
            this.overrides = new LinkedHashMap<>(parameters.overrides);
        }

        /** Drops the overrides of the groups of this track type. */
        public Builder clearOverridesOfType(int trackType) {
            overrides.keySet().removeIf(group -> group.startsWith(trackType + ":"));
            return this;
        }

        /** The override replaces any other of its group. */
        public Builder addOverride(TrackSelectionOverride override) {
            overrides.put(override.group, override);
            return this;
        }

        /** Drops every override. */
        public Builder clearOverrides() {
            overrides.clear();
            return this;
        }

        /** Turns the track type off (true) or on again (false). */
        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }
    }
}
